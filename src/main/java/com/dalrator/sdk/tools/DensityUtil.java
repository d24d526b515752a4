/*
 * Converts dp to pixels with the screen's display metrics: 10 dp at density 1.5 gives 15, and 1 dp
 * at 0.75 gives 0.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtil {

	/**
	 * Pixels of the given density-independent size on this screen, truncated.
	 */
	public static int dip2px(Context context, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}
}
