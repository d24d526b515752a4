package com.dalrator.sdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dalrator.sdk.engine.A;

/**
 * A message with OK and cancel; OK runs the listener.
 */
public class AyDialog {

	public interface AyDialogListener {
		void afterClick();
	}

	private final Context context;
	private AyDialogListener listener;

	public AyDialog(Context context) {
		this.context = context;
	}

	public void setListener(AyDialogListener listener) {
		this.listener = listener;
	}

	/**
	 * A message with only an OK button.
	 */
	public static AlertDialog showSimpleMsgOnlyOk(Context context, String msg) {
		return new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(A.Y("R.string.ok"), null).show();
	}

	public AlertDialog show(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(A.Y("R.string.ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.afterClick();
					}
				});
		if (listener != null)
			builder.setNegativeButton(A.Y("R.string.cancel"), null);
		return builder.show();
	}
}
