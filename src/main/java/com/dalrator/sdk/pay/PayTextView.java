/*
 * A plain TextView subclass with the two standard constructors, so layouts and code can create it
 * by name.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A label or sum of the order confirm screen's bottom bar.
 */
public class PayTextView extends TextView {

	public PayTextView(Context context) {
		super(context);
	}

	public PayTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
