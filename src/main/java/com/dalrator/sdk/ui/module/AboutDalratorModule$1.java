package com.dalrator.sdk.ui.module;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.task.BaseTask;

/**
 * The listener of AboutDalratorModule.test(): logs what the bid products request answered.
 */
class AboutDalratorModule$1 implements BaseTask.ResponseListener {
	final AboutDalratorModule this$0;

	AboutDalratorModule$1(AboutDalratorModule module) {
		this$0 = module;
	}

	public void onSuccess(String content) {
		AyLog.d("AboutDalratorModule", content);
	}

	public void onFailed(String content) {
		AyLog.d("AboutDalratorModule", content);
	}
}
