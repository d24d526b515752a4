/*
 * Calls SpotliveBitmap.getBitmap with the context on a background thread. Nothing is returned or
 * posted back to the UI thread.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.tools.imagecache.SpotliveBitmap;

public class GetBitmap extends AsyncTask<String, Void, String> {
	Context context;
	SpotliveBitmap sb;

	public GetBitmap(Context context, SpotliveBitmap sb) {
		this.context = context;
		this.sb = sb;
	}

	@Override
	protected String doInBackground(String... arg0) {
		sb.getBitmap(context);
		return null;
	}
}
