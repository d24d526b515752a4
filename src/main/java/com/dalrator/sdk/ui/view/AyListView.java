/*
 * A ListView made tall enough for all its rows, for use inside a scrolling parent.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A list inside a scrolling row or page: as tall as all its rows, it does not scroll itself.
 */
public class AyListView extends ListView {

	public AyListView(Context context) {
		super(context);
	}

	public AyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a huge height lets the ListView measure every row. Shifting by 2 gives
		// 2^29−1, which fits the 30 size bits of a MeasureSpec, whose top two bits hold the mode.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
