/*
 * Adds nothing to BaseTask; the request and its handling are all inherited.
 */
package com.dalrator.sdk.ui.module.task;

import android.content.Context;

/**
 * Fetches the system messages; the user page only holds a reference to it.
 */
public class GetSysMsgTask extends BaseTask {

	public GetSysMsgTask(Context context) {
		super(context);
	}
}
