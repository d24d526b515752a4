/*
 * Colours a button for each screen by building a StateListDrawable background and a ColorStateList
 * text colour, each with a pressed entry and a default one. Every public style method comes down
 * to the private states helper. shape builds the plain or rounded fills with a border. Each call
 * replaces the background and text colour a previous call set.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.settings.DalratorConfSetting;

/**
 * A button coloured by the screen: its fill, border and text, and both while pressed.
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
		// The text keeps one colour whether pressed or not.
		states(shape(bgColor, lineColor, lineWidth), shape(pressedColor, lineColor, lineWidth), textColor, textColor);
	}

	/**
	 * Square corners without a border.
	 */
	public void setSpecialBtnNoYuanjiao(Context context, int bgColor, int pressedColor, int textColor) {
		// A border 0 wide in the fill colour, so no line shows.
		setSpecialBtnNoYuanjiao(context, bgColor, bgColor, pressedColor, textColor, 0);
	}

	private static GradientDrawable shape(int fill, int line, int lineWidth) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		shape.setStroke(lineWidth, line);
		return shape;
	}

	/**
	 * No fill, written in the title bar's text colour, for a button on the title bar.
	 */
	public void setTranBgBtn(Context context) {
		// Colour 0 is fully transparent.
		setBackgroundColor(0);
		setTextColor(DalratorConfSetting.app_title_color);
	}

	public void setDefaultView(Context context) {
		setSpecialBtnByTitleLayoutColor(context, Palette.buttonFill, Palette.chosenRowFill, Palette.white);
	}

	/**
	 * Filled with bgColor and written in textColor; pressed, filled with pressedColor and written
	 * in bgColor.
	 */
	public void setSpecialBtnByTitleLayoutColor(Context context, int bgColor, int pressedColor, int textColor) {
		// The text colours swap on press: pressed, the text takes bgColor, so it stays readable on
		// the pressed fill.
		states(new ColorDrawable(bgColor), new ColorDrawable(pressedColor), bgColor, textColor);
	}

	public void setAyPadding(int left, int top, int right, int bottom) {
		setPadding(left, top, right, bottom);
	}

	public void setBackGroundResource(int bgRes, int pressedRes, int pressedTextColor, int textColor) {
		states(getResources().getDrawable(bgRes), getResources().getDrawable(pressedRes), pressedTextColor, textColor);
	}

	/**
	 * The pressed entry must come first, because a StateListDrawable and a ColorStateList both use
	 * the first entry that matches; the empty state set matches every state and would hide the
	 * pressed entry.
	 */
	private void states(Drawable bg, Drawable pressed, int pressedTextColor, int textColor) {
		int[] pressedState = { android.R.attr.state_pressed };
		StateListDrawable states = new StateListDrawable();
		states.addState(pressedState, pressed);
		states.addState(new int[] {}, bg);
		setBackground(states);
		setTextColor(new ColorStateList(new int[][] { pressedState, {} }, new int[] { pressedTextColor, textColor }));
	}

	/**
	 * Rounded, filled with bgColor and bordered in lineColor, written in textColor; pressed,
	 * filled with lineColor.
	 */
	public void setSpecialBtn(Context context, int bgColor, int lineColor, int textColor) {
		// The default corner radius is 8 and the border width 2, both in pixels; the pressed fill
		// is the border colour.
		setSpecialBtn(context, bgColor, lineColor, lineColor, textColor, 8, 2);
	}

	/**
	 * Rounded by radius, filled with bgColor and bordered in lineColor lineWidth wide; pressed,
	 * filled with pressedColor.
	 */
	public void setSpecialBtn(Context context, int bgColor, int lineColor, int pressedColor, int textColor, int radius,
			int lineWidth) {
		GradientDrawable normal = shape(bgColor, lineColor, lineWidth), pressed = shape(pressedColor, lineColor, lineWidth);
		normal.setCornerRadius(radius);
		pressed.setCornerRadius(radius);
		states(normal, pressed, textColor, textColor);
	}
}
