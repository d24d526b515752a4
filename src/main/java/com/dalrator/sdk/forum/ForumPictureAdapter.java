/*
 * Supplies a grid with one image view per MerchantsImage, all the same size, which must be set
 * with setImageItemSize first; until then width and height are 0. Views are reused through
 * convertView and rebound on each getView call. A tap passes the whole list and the tapped
 * position to MousekeTools.showBigPicture.
 */
package com.dalrator.sdk.forum;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures of a post in its grid, each in a cell of the size set; a tap shows it large.
 */
public class ForumPictureAdapter extends BaseAdapter {

	private final Context context;
	private List<MerchantsImage> images = new ArrayList<MerchantsImage>();
	private int width, height;

	public ForumPictureAdapter(Context context) {
		this.context = context;
	}

	public void setImages(List<MerchantsImage> images) {
		// The list is kept as passed, not copied. Callers change what the grid shows by calling
		// notifyDataSetChanged on the adapter afterwards.
		this.images = images;
	}

	public void setImageItemSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A reused view must be a SpotliveImageView, which holds because only this method creates
		// them.
		SpotliveImageView view = (SpotliveImageView) convertView;
		if (view == null) {
			view = new SpotliveImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// The layout params are set on every bind, not only at creation, so reused views pick up a
		// size changed by setImageItemSize.
		view.setLayoutParams(new AbsListView.LayoutParams(width, height));
		MerchantsImage.showPimgthumb(images.get(position), view);
		// The listener is replaced on each bind, so a reused view opens its current position and
		// not the one it first showed.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap that AvoidDoubleClick.clickAble rejects does nothing, so a quick double
				// tap opens the picture once.
				if (AvoidDoubleClick.clickAble())
					MousekeTools.showBigPicture(images, position);
			}
		});
		return view;
	}
}
