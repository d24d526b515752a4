/*
 * A horizontal strip that shows a left shade while it is scrolled away from the start and a right
 * shade while content lies past its right edge. setParam stores the content and shades; until it
 * runs, showShades does nothing. The shades are rechecked on every scroll and layout, so they
 * follow both scrolling and changes in the content's width.
 */
package com.dalrator.sdk.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The scrolling strip of a screen's tabs: the shades on either side show while more tabs lie that way.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View content;
	private ImageView shadeLeft;
	private ImageView shadeRight;
	private int screenWidth;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParam(Activity activity, int screenWidth, LinearLayout content, ImageView shadeLeft,
			ImageView shadeRight, RelativeLayout column) {
		this.screenWidth = screenWidth;
		this.content = content;
		this.shadeLeft = shadeLeft;
		this.shadeRight = shadeRight;
		showShades(getScrollX());
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		showShades(l);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rechecked after layout because adding or removing tabs changes the content width without
		// any scroll.
		showShades(getScrollX());
	}

	private void showShades(int scrollX) {
		if (content == null) {
			return;
		}
		// Before the first layout getWidth() is 0, so the screen width given to setParam stands in
		// for it.
		int width = getWidth() > 0 ? getWidth() : screenWidth;
		if (shadeLeft != null) {
			shadeLeft.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		}
		if (shadeRight != null) {
			// With content 1200 wide and a view 720 wide, scrollX 0 shows the right shade; at
			// scrollX 480, 1200 > 1200 is false and it hides.
			shadeRight.setVisibility(content.getWidth() > scrollX + width ? View.VISIBLE : View.GONE);
		}
	}
}
