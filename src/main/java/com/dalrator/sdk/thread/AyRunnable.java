package com.dalrator.sdk.thread;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import org.apache.http.client.methods.HttpPost;

/**
 * Sends one prepared request on a pool thread and hands the reply to its listener there.
 */
public class AyRunnable implements Runnable {

	private final Context context;
	private final HttpPost request;
	private BaseTask.ResponseListener listener;
	private boolean hideDialog;

	public AyRunnable(Context context, HttpPost request) {
		this.context = context;
		this.request = request;
	}

	public void setResponseListener(BaseTask.ResponseListener listener) {
		this.listener = listener;
	}

	public void hideDialog(boolean hide) {
		hideDialog = hide;
	}

	@Override
	public void run() {
		AyResponse response = MousekeTools.sendRequest(request, context);
		if (listener == null)
			return;
		if (response.getResultCode() == 0)
			listener.onSuccess(response.getContent());
		else
			listener.onFailed(response.getContent());
	}
}
