package com.dalrator.sdk.tools.collection;

import android.content.Context;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

/**
 * Reads and writes the logged-in user's collections (key and value entries) on the server.
 */
public class CollectionOperator {

	public interface CollectionResultListener {
		void onSuccess(String result);

		void onFailed(String result);
	}

	private final Context context;
	private boolean hideDialog;

	public CollectionOperator(Context context) {
		this.context = context;
	}

	public void hideDialog(boolean hideDialog) {
		this.hideDialog = hideDialog;
	}

	/**
	 * Sends the entries (ShunfengcheCollection.getEntity) for the operation they carry.
	 */
	public void sendRequest(String entity, String operation, CollectionResultListener listener) {
		send(entity, listener);
	}

	/**
	 * Reads all the user's entries.
	 */
	public void getResponse(Context context, CollectionResultListener listener) {
		send(null, listener);
	}

	private void send(String body, final CollectionResultListener listener) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_Collections_URL, body);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				listener.onSuccess(content);
			}

			@Override
			public void onFailed(String content) {
				listener.onFailed(content);
			}
		});
		task.execute();
	}
}
