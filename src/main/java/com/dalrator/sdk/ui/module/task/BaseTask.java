/*
 * Base AsyncTask that shows a progress dialog while a request runs and routes the response to a
 * ResponseListener. Tasks started through executeFirst are kept in a static tag-to-task map, so
 * deleteTaskByTag can cancel them and close their dialog. On failure, the response content can
 * also trigger an error dialog chosen by its "err" code.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrator.sdk.engine.levelhandler.AyResponse;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.CustomProgressDialog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BaseTask extends AsyncTask<String, Void, AyResponse> {
	
	public interface ResponseListener {
		void onSuccess(String content);
		void onFailed(String content);
	}

	public Context context;
	
	CustomProgressDialog dialog;
	private ResponseListener responseListener;
	boolean hideDialog = false;
	boolean isRequesting = false;
	private String tag;
	/**
	 * The map is static and shared by every task. A tag maps to at most one task, so registering a
	 * second task under the same tag replaces the first without cancelling it.
	 */
	private static final Map<String, BaseTask> runningTasks = new HashMap<String, BaseTask>();

	public BaseTask(Context context) {
		this.context = context;
	}

	public void setResponseListener(ResponseListener responseListener) {
		this.responseListener = responseListener;
	}
	
	public boolean taskIsRequesting() {
		return isRequesting;
	}
	
	public void hideDialog(boolean hide) {
		hideDialog = hide;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Runs this task under the tag, by which deleteTaskByTag can cancel it.
	 */
	public void executeFirst(String tag) {
		this.tag = tag;
		if (tag != null)
			runningTasks.put(tag, this);
		execute();
	}

	/**
	 * executeFirst under the tag set by setTag.
	 */
	public void executeFirst() {
		executeFirst(tag);
	}

	/**
	 * Cancels the task running under the tag; its listeners are not told.
	 */
	public static void deleteTaskByTag(String tag) {
		BaseTask task = runningTasks.remove(tag);
		if (task != null) {
			task.cancel(true);
			task.dismissDialog();
		}
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	protected AyResponse doInBackground(String... arg0) {
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (!hideDialog) {
			// isRequesting is raised only when the dialog is shown, so after hideDialog(true),
			// taskIsRequesting stays false throughout the run.
			isRequesting = true;
			// If the dialog cannot be created or shown, the exception is swallowed and the request
			// still proceeds. dismissDialog checks for null for this reason.
			try {
				dialog = new CustomProgressDialog(context, 0);
				dialog.show();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Shows a dialog only when the content is JSON with an "err" code that maps to a message. For
	 * example, {"err":5401} shows one, while {"err":1} or non-JSON content shows nothing.
	 */
	private void showErrDialog(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("err")) {
				String msg = getMsgWithErrCode(jsonObject.getInt("err"));
				if (msg != null && !msg.equals("")) {
					new AyDialog(context).show("温馨提示", msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getMsgWithErrCode(int errCode) {
		String msg = null;
		switch (errCode) {
		case 5401:
			msg = "交易已经完成";
			break;
		}
		return msg;
	}

	@Override
	protected void onPostExecute(AyResponse result) {
		super.onPostExecute(result);
		dismissDialog();
		// An entry is removed only if the tag still points to this task, so a newer task
		// registered under the same tag stays cancellable.
		if (tag != null && runningTasks.get(tag) == this)
			runningTasks.remove(tag);
		isRequesting = false;
		if (result.getResultCode() == 0) {// 成功
			if (responseListener != null) {
				responseListener.onSuccess(result.getContent());
			}
		} else {// 失败
			// Both onFailed and the error dialog run only when a listener is set.
			if (responseListener != null) {
				String jsonString = result.getContent();
				responseListener.onFailed(jsonString);
				showErrDialog(jsonString);
			}
		}
	}

}
