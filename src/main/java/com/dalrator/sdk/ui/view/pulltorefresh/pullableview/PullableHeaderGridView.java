/*
 * Answers the Pullable questions for a header grid, with static checks that PullableListView
 * shares.
 */
package com.dalrator.sdk.ui.view.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.dalrator.sdk.ui.view.HeaderGridView;
import com.dalrator.sdk.ui.view.pulltorefresh.Pullable;

/**
 * A grid with header rows that can be pulled down at its top and up at its end.
 */
public class PullableHeaderGridView extends HeaderGridView implements Pullable {

	public PullableHeaderGridView(Context context) {
		super(context);
	}

	public PullableHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return atEnd(this);
	}

	static boolean atTop(AbsListView view) {
		// An empty list counts as at the top; otherwise the first row must show with its top not
		// above the padding, so a half-scrolled first row doesn't count.
		return view.getCount() == 0 || view.getChildCount() == 0
				|| (view.getFirstVisiblePosition() == 0 && view.getChildAt(0).getTop() >= view.getPaddingTop());
	}

	static boolean atEnd(AbsListView view) {
		// Empty also counts as at the end, so an empty list can be pulled either way.
		if (view.getCount() == 0 || view.getChildCount() == 0)
			return true;
		return view.getLastVisiblePosition() == view.getCount() - 1
				&& view.getChildAt(view.getChildCount() - 1).getBottom() <= view.getHeight() - view.getPaddingBottom();
	}
}
