/*
 * Sends collection requests to one fixed server URL through a Task_Body_JsonEntity task. A body of
 * entries writes them, and a null body reads all entries. The hideDialog flag applies to requests
 * sent after it is set, and results reach the caller only through the listener.
 */
package com.dalrator.sdk.tools.collection;

import android.content.Context;

import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;

/**
 * Reads and writes the logged-in user's collections (key and value entries) on the server.
 */
public class CollectionOperator {

	public interface CollectionResultListener extends BaseTask.ResponseListener {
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
		// Each entry in entity already carries its own operation; the operation argument is not
		// added to the request.
		send(entity, listener);
	}

	/**
	 * Reads all the user's entries.
	 */
	public void getResponse(Context context, CollectionResultListener listener) {
		send(null, listener);
	}

	public void getResponse(Context context, String taskTag, CollectionResultListener listener) {
		getResponse(context, listener);
	}

	private void send(String body, CollectionResultListener listener) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		task.setRequestUrl(DalratorConfSetting.CR_Collections_URL, body);
		task.hideDialog(hideDialog);
		task.setResponseListener(listener);
		task.execute();
	}
}
