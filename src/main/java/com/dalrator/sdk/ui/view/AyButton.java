package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalrator.apps.main.a;

/**
 * A button coloured by the screen: its fill, border and text, and the fill and text while pressed.
 */
public class AyButton extends Button {

	private static final int[] PRESSED = { android.R.attr.state_pressed };
	private static final int[] NORMAL = {};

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
		states.addState(PRESSED, shape(pressedColor, lineColor, lineWidth));
		states.addState(NORMAL, shape(bgColor, lineColor, lineWidth));
		setBackground(states);
		setTextColor(textColor);
	}

	private static GradientDrawable shape(int fill, int line, int lineWidth) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		shape.setStroke(lineWidth, line);
		return shape;
	}

	public void setDefaultView(Context context) {
		setSpecialBtnByTitleLayoutColor(context, a.i, a.y, a.x);
	}

	/**
	 * Filled with normalColor and written in textColor; pressed, filled with pressedColor and
	 * written in normalColor.
	 */
	public void setSpecialBtnByTitleLayoutColor(Context context, int normalColor, int pressedColor, int textColor) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(PRESSED, new ColorDrawable(pressedColor));
		bg.addState(NORMAL, new ColorDrawable(normalColor));
		setBackgroundDrawable(bg);
		setTextColor(new ColorStateList(new int[][] { PRESSED, NORMAL }, new int[] { normalColor, textColor }));
	}

	/**
	 * Rounded, filled with bgColor and bordered in lineColor, written in textColor; pressed,
	 * filled with lineColor.
	 */
	public void setSpecialBtn(Context context, int bgColor, int lineColor, int textColor) {
		GradientDrawable normal = shape(bgColor, lineColor, 2), pressed = shape(lineColor, lineColor, 2);
		normal.setCornerRadius(8);
		pressed.setCornerRadius(8);
		StateListDrawable states = new StateListDrawable();
		states.addState(PRESSED, pressed);
		states.addState(NORMAL, normal);
		setBackground(states);
		setTextColor(textColor);
	}

	/**
	 * No fill, main text colour; pale while pressed.
	 */
	public void setTranBgBtn(Context context) {
		setSpecialBtnByTitleLayoutColor(context, 0x00000000, a.y, a.I);
	}

	public void setBackGroundResource(int normalRes, int pressedRes, int pressedTextColor, int textColor) {
		StateListDrawable bg = new StateListDrawable();
		bg.addState(PRESSED, getResources().getDrawable(pressedRes));
		bg.addState(NORMAL, getResources().getDrawable(normalRes));
		setBackgroundDrawable(bg);
		setTextColor(new ColorStateList(new int[][] { PRESSED, NORMAL }, new int[] { pressedTextColor, textColor }));
	}
}
