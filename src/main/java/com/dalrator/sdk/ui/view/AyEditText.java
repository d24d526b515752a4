/*
 * Adds one change callback to EditText: a TextWatcher attached in every constructor calls the
 * listener after each edit. Edits made from code, such as setText, trigger it too.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * An EditText that tells its listener of each change of its text.
 */
public class AyEditText extends EditText {

	public interface AyEditTextChangeListener {
		void onEditTextChange();
	}

	private AyEditTextChangeListener changeListener;

	public AyEditText(Context context) {
		super(context);
		init();
	}

	public AyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Attached after the super constructor, so text set from attributes while building does
		// not trigger the listener.
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Changes made before a listener is set are not reported; setting null stops
				// reports.
				if (changeListener != null)
					changeListener.onEditTextChange();
			}
		});
	}

	public void setAyEditTextChangeListener(AyEditTextChangeListener listener) {
		changeListener = listener;
	}
}
