package com.dalrator.sdk.tools;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * Button and field backgrounds: a filled rectangle with a thin border.
 */
public class ShapeTool {

	public static GradientDrawable getNormalBtnShape(Context context, int fillColor, int strokeColor) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fillColor);
		shape.setStroke(Math.max(1, (int) context.getResources().getDisplayMetrics().density), strokeColor);
		shape.setCornerRadius(6 * context.getResources().getDisplayMetrics().density);
		return shape;
	}
}
