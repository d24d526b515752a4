package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button coloured by the screen: its fill, border and text, and the fill while pressed.
 */
public class AyButton extends Button {

	public AyButton(Context context) {
		super(context);
	}

	public AyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Square corners; lineWidth is the border's width in pixels.
	 */
	public void setSpecialBtnNoYuanjiao(Context context, int bgColor, int lineColor, int pressedColor, int textColor,
			int lineWidth) {
		StateListDrawable states = new StateListDrawable();
		states.addState(new int[] { android.R.attr.state_pressed }, shape(pressedColor, lineColor, lineWidth));
		states.addState(new int[] {}, shape(bgColor, lineColor, lineWidth));
		setBackground(states);
		setTextColor(textColor);
	}

	private static GradientDrawable shape(int fill, int line, int lineWidth) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		shape.setStroke(lineWidth, line);
		return shape;
	}
}
