/*
 * Runs a Task_Body_JsonEntity post with no progress dialog. When it finishes, it wraps the
 * response in a RequestResponse and passes it to the listener, if one was set.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

import com.dalrator.sdk.engine.RequestResponse;
import com.dalrator.sdk.engine.RequestResponseListener;
import com.dalrator.sdk.engine.levelhandler.AyResponse;

/**
 * Sends a crash log as a text body, without a dialog.
 */
public class ErrLogTask extends Task_Body_JsonEntity {

	private RequestResponseListener listener;

	public ErrLogTask(Context context) {
		super(context);
		hideDialog(true);
	}

	public void setResponseListener(RequestResponseListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(AyResponse response) {
		// The base class handles the response before the listener sees it.
		super.onPostExecute(response);
		if (listener != null)
			listener.whenGetResponseFromServer(new RequestResponse(response));
	}
}
