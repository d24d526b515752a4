/*
 * Downloads one image and shows it in the view it was made for, unless the view has moved on to
 * another image. getBitmap does blocking network work, so it has to run off the main thread; the
 * view is updated only on the UI thread.
 */
package com.dalrator.sdk.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.ui.module.task.GetBitmap;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.util.EntityUtils;

/**
 * Fetches one image from the server and shows it in its view.
 */
public class SpotliveBitmap {

	private final String url;
	private final ImageView view;

	public SpotliveBitmap(String url, ImageView view) {
		this.url = url;
		this.view = view;
	}

	public void load(Context context) {
		new GetBitmap(context, this).execute();
	}

	public void getBitmap(Context context) {
		try {
			HttpPost post = new HttpPost(MousekeTools.serverUri(url));
			byte[] bytes = EntityUtils.toByteArray(MousekeTools.newHttpClient().execute(post).getEntity());
			final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			// decodeByteArray gives null for bytes that are no image; then the view keeps what it
			// shows.
			if (bitmap != null) {
				view.post(new Runnable() {
					@Override
					public void run() {
						// The cast needs the view to be a SpotliveImageView. A view that has since
						// started another fetch, or was reset to its fallback, no longer points at
						// this fetch, so a late picture is dropped.
						if (((SpotliveImageView) view).loading == SpotliveBitmap.this)
							view.setImageBitmap(bitmap);
					}
				});
			}
		} catch (Exception e) {
			// Any failure, network or decode, is only printed; the view keeps its fallback.
			e.printStackTrace();
		}
	}
}
