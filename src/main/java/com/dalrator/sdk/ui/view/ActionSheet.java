/*
 * Shows a choice list with a cancel button in a standard AlertDialog. Builder gathers the titles,
 * the cancel text, whether a touch outside cancels, and the listener; show() builds and shows the
 * dialog in one step. The listener hears onOtherButtonClick on a pick, then onDismiss every time
 * the dialog goes away, with isCancel true unless an item was picked. createBuilder is the way to
 * get a Builder.
 */
package com.dalrator.sdk.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

/**
 * A list of choices with a cancel button, shown from the bottom of the screen; the listener is
 * told the chosen index, then that the sheet went away (cancelled or not).
 */
public class ActionSheet {

	public interface ActionSheetListener {
		void onDismiss(ActionSheet actionSheet, boolean isCancel);

		void onOtherButtonClick(ActionSheet actionSheet, int index);
	}

	public static class Builder {
		private final Context context;
		private String cancelTitle;
		/**
		 * Defaults to no items, so a sheet with no titles shows only the cancel button.
		 */
		private String[] titles = new String[0];
		private boolean cancelableOnTouchOutside;
		private ActionSheetListener listener;

		Builder(Context context) {
			this.context = context;
		}

		public Builder setCancelButtonTitle(String title) {
			cancelTitle = title;
			return this;
		}

		public Builder setOtherButtonTitles(String... titles) {
			this.titles = titles;
			return this;
		}

		public Builder setCancelableOnTouchOutside(boolean cancelable) {
			cancelableOnTouchOutside = cancelable;
			return this;
		}

		public Builder setListener(ActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public ActionSheet show() {
			final ActionSheet sheet = new ActionSheet();
			// A one-element array so the click listener can set a flag that the dismiss listener
			// then reads.
			final boolean[] chosen = { false };
			AlertDialog dialog = new AlertDialog.Builder(context)
					.setItems(titles, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface d, int which) {
							// Set before the listener runs and before the dialog dismisses itself
							// after the item click, so onDismiss then reports isCancel false.
							chosen[0] = true;
							if (listener != null)
								listener.onOtherButtonClick(sheet, which);
						}
					}).setNegativeButton(cancelTitle, null).create();
			dialog.setCanceledOnTouchOutside(cancelableOnTouchOutside);
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface d) {
					if (listener != null)
						listener.onDismiss(sheet, !chosen[0]);
				}
			});
			dialog.show();
			// ActionSheet holds no state; the returned object only tells the listener which sheet
			// called it.
			return sheet;
		}
	}

	public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
		return new Builder(context);
	}
}
