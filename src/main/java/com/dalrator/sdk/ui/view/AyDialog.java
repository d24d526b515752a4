package com.dalrator.sdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dalrator.sdk.engine.A;

/**
 * A message with OK and cancel; OK runs the listener.
 */
public class AyDialog {

	public interface AyDialogListener {
		void afterClick();
	}

	/**
	 * Told which of the two buttons was tapped.
	 */
	public interface DialogListener {
		void onClickCancel();

		void onClickOK();
	}

	private final Context context;
	private AyDialogListener listener;
	private DialogListener dialogListener;
	private String cancel;
	private AlertDialog shown;

	public AyDialog(Context context) {
		this.context = context;
	}

	public AyDialog(Context context, DialogListener dialogListener) {
		this.context = context;
		this.dialogListener = dialogListener;
	}

	/**
	 * The cancel button's text; an empty text leaves the button out.
	 */
	public void setCancel(String cancel) {
		this.cancel = cancel;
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

	/**
	 * A message with only an OK button, which runs the listener.
	 */
	public static AlertDialog showSimpleMsgOnlyOk(Context context, String msg, final AyDialogListener listener) {
		return new AlertDialog.Builder(context).setMessage(msg).setCancelable(false)
				.setPositiveButton(A.Y("R.string.ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.afterClick();
					}
				}).show();
	}

	/**
	 * A message with only an OK button, which runs the click listener.
	 */
	public static AlertDialog showSimpleMsgOnlyOk(Context context, String msg, final View.OnClickListener listener) {
		return showSimpleMsgOnlyOk(context, msg, new AyDialogListener() {
			@Override
			public void afterClick() {
				listener.onClick(null);
			}
		});
	}

	/**
	 * A titled message with only an OK button, which runs the listener.
	 */
	public static AlertDialog showSimpleMsgOnlyOk(Context context, String title, String msg, AyDialogListener listener) {
		AlertDialog dialog = showSimpleMsgOnlyOk(context, msg, listener);
		dialog.setTitle(title);
		return dialog;
	}

	/**
	 * A message with only an OK button.
	 */
	public static AlertDialog showSimpleMsg(Context context, String msg) {
		return showSimpleMsgOnlyOk(context, msg);
	}

	/**
	 * A question: OK runs the listener, cancel does nothing.
	 */
	public static AlertDialog showSimpleMsg(Context context, String msg, AyDialogListener listener) {
		AyDialog dialog = new AyDialog(context);
		dialog.setListener(listener);
		return dialog.show("", msg);
	}

	/**
	 * Offers to call the number; OK opens the dialer with it.
	 */
	public static AlertDialog showCallPhoneDialog(final Context context, final String phone) {
		return showSimpleMsg(context, phone, new AyDialogListener() {
			@Override
			public void afterClick() {
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
	}

	/**
	 * This dialog's message with only an OK button; dismiss() takes it away.
	 */
	public AlertDialog showOnlyOk(String msg) {
		shown = showSimpleMsgOnlyOk(context, msg);
		return shown;
	}

	public void dismiss() {
		if (shown != null && shown.isShowing())
			shown.dismiss();
	}

	public AlertDialog show(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(A.Y("R.string.ok"), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (listener != null)
							listener.afterClick();
						if (dialogListener != null)
							dialogListener.onClickOK();
					}
				});
		if ((listener != null || dialogListener != null) && !"".equals(cancel))
			builder.setNegativeButton(cancel != null ? cancel : context.getString(A.Y("R.string.cancel")),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (dialogListener != null)
								dialogListener.onClickCancel();
						}
					});
		return builder.show();
	}
}
