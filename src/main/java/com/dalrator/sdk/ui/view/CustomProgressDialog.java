/*
 * A themed dialog whose only content is an indeterminate spinner; it can't be cancelled, so only
 * code can dismiss it.
 */
package com.dalrator.sdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/**
 * A spinner shown while a request runs.
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, int theme) {
		super(context, theme);
		setContentView(new ProgressBar(context));
		setCancelable(false);
	}
}
