/*
 * An edit text whose setEnable turns off focus as well as input, so a disabled field can't take
 * the cursor or open the keyboard.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditText_Login extends EditText {

	public EditText_Login(Context context) {
		super(context);
	}

	public EditText_Login(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * A disabled field keeps its text and takes no input.
	 */
	public void setEnable(boolean enable) {
		setEnabled(enable);
		setFocusable(enable);
		setFocusableInTouchMode(enable);
	}
}
