/*
 * A list view that answers the Pullable questions with the same top and end checks as
 * PullableHeaderGridView, so both behave alike inside PullToRefreshLayout.
 */
package com.dalrator.sdk.ui.view.pulltorefresh.pullableview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.dalrator.sdk.ui.view.pulltorefresh.Pullable;

/**
 * A list that can be pulled down at its first row and up at its last.
 */
public class PullableListView extends ListView implements Pullable {

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean canPullDown() {
		return PullableHeaderGridView.atTop(this);
	}

	@Override
	public boolean canPullUp() {
		return PullableHeaderGridView.atEnd(this);
	}
}
