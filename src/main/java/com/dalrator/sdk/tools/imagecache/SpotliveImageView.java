package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dalrator.sdk.helpers.PostImageState;

/**
 * An image from the server, with a placeholder until it has come.
 */
public class SpotliveImageView extends ImageView {

	/** The fetch whose picture the view waits for; a picture of an earlier one is dropped. */
	SpotliveBitmap loading;

	public SpotliveImageView(Context context) {
		super(context);
	}

	public SpotliveImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A user's picture (asUserInfoIcon) comes the same way as any other.
	 */
	public void setImageUrl(String hasImage, String url, PostImageState pis, Object listener, int fallback,
			boolean asUserInfoIcon) {
		setImageUrl(hasImage, url, pis, listener, fallback);
	}

	/**
	 * An image known to exist (hasImage), or the fallback.
	 */
	public void setImageUrl(String url, PostImageState pis, Object listener, boolean hasImage, int fallback) {
		setImageUrl(hasImage ? pis.id : null, url, pis, listener, fallback);
	}

	/**
	 * An empty or "false" flag means the item has no image: the fallback stays.
	 */
	public void setImageUrl(String hasImage, String url, PostImageState pis, Object listener, int fallback) {
		setImageResource(fallback);
		loading = null;
		if (hasImage == null || hasImage.length() == 0 || "false".equals(hasImage))
			return;
		(loading = new SpotliveBitmap(url, this)).load(getContext());
	}
}
