/*
 * Builds GradientDrawable backgrounds from a fill colour and a border, with a 6dp radius, no
 * radius, or explicit pixel sizes. The rounded variant reuses the no-radius one and only adds the
 * radius, so the border width rule lives in one place.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Button and field backgrounds: a rectangle with a thin border of one colour, filled with another.
 */
public class ShapeTool {

	public static GradientDrawable getNormalBtnShape(Context context, int strokeColor, int fillColor) {
		GradientDrawable shape = getNormalBtnShapeNoRadius(context, strokeColor, fillColor);
		// 6dp in pixels, e.g. 18px on a density-3.0 screen.
		shape.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
		return shape;
	}

	/**
	 * The same with a border of the given width and corners of the given radius, in pixels.
	 */
	public static GradientDrawable getNormalBtnShape(Context context, int strokeColor, int fillColor, int strokeWidth, int radius) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fillColor);
		shape.setStroke(strokeWidth, strokeColor);
		shape.setCornerRadius(radius);
		return shape;
	}

	public static GradientDrawable getNormalBtnShapeNoRadius(Context context, int strokeColor, int fillColor) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fillColor);
		// One pixel per density unit, truncated and never below 1: density 0.75 gives 1, and 2.625
		// gives 2.
		shape.setStroke(Math.max(1, (int) context.getResources().getDisplayMetrics().density), strokeColor);
		return shape;
	}
}
