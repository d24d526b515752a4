/*
 * Wraps one HttpPost so that it can run on a pool thread: run sends it through send and routes the
 * reply to the listener by result code. The listener is called on that background thread, so it
 * must pass UI work back to the main thread itself. Subclasses change how the request goes out by
 * overriding send, as UploadRunnable does.
 */
package com.dalrator.sdk.thread;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.module.task.BaseTask;

import com.dalrator.sdk.engine.broker.requestprocessor.Req_DefaultHeader;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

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

	/**
	 * Posts the JSON body to the URL with the default headers.
	 */
	public AyRunnable(Context context, String url, JSONObject body) {
		this.context = context;
		this.request = new HttpPost(url);
		// The JSON body is encoded as UTF-8, and the default headers are added after the entity is
		// set.
		request.setEntity(new StringEntity(body.toString(), "UTF-8"));
		new Req_DefaultHeader().processHttpParams(request, null);
	}

	public void setResponseListener(BaseTask.ResponseListener listener) {
		this.listener = listener;
	}

	public void hideDialog(boolean hide) {
		hideDialog = hide;
	}

	protected AyResponse send(HttpPost request) {
		return MousekeTools.sendRequest(request, context);
	}

	@Override
	public void run() {
		AyResponse response = send(request);
		// Without a listener the request is still sent, and the reply is dropped.
		if (listener == null)
			return;
		// Result code 0 means success; any other code goes to onFailed with the same content.
		if (response.getResultCode() == 0)
			listener.onSuccess(response.getContent());
		else
			listener.onFailed(response.getContent());
	}
}
