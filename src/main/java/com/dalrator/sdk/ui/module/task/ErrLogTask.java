package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.RequestResponse;
import com.dalrator.sdk.engine.RequestResponseListener;

/**
 * Sends a crash log as a text body, without a dialog.
 */
public class ErrLogTask extends AsyncTask<String, Void, RequestResponse> {

	private final Task_Body_JsonEntity task;
	private RequestResponseListener listener;

	public ErrLogTask(Context context) {
		task = new Task_Body_JsonEntity(context);
	}

	public void setRequestUrl(String url, String text) {
		task.setRequestUrl(url, text);
	}

	public void setResponseListener(RequestResponseListener listener) {
		this.listener = listener;
	}

	@Override
	protected RequestResponse doInBackground(String... params) {
		return new RequestResponse(task.doInBackground());
	}

	@Override
	protected void onPostExecute(RequestResponse response) {
		if (listener != null)
			listener.whenGetResponseFromServer(response);
	}
}
