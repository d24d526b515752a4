/*
 * Lets any thread ask for a UI refresh: sendUpdateUiMsg queues a message on the main looper, and
 * handleMessage then calls whichever listener or callback the constructor was given.
 */
package com.dalrator.sdk.tools;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs a screen's UI update on the main thread, after the current message.
 */
public class UpdateUiHander extends Handler {

	public interface UpdateUiListener {
		void onUpdateUi();
	}

	public interface UpdateUiCallBack {
		void updateUi();
	}

	private static final int update_ui = 1;
	private UpdateUiListener listener;
	private UpdateUiCallBack callBack;

	public UpdateUiHander(UpdateUiListener listener) {
		super(Looper.getMainLooper());
		this.listener = listener;
	}

	public UpdateUiHander(UpdateUiCallBack callBack) {
		super(Looper.getMainLooper());
		this.callBack = callBack;
	}

	public void sendUpdateUiMsg() {
		sendEmptyMessage(update_ui);
	}

	@Override
	public void handleMessage(Message msg) {
		// Other message codes are ignored. Each constructor sets only one of the two targets, so
		// just one call runs.
		if (msg.what != update_ui)
			return;
		if (listener != null)
			listener.onUpdateUi();
		if (callBack != null)
			callBack.updateUi();
	}
}
