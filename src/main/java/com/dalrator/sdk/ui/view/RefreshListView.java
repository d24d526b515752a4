/*
 * Watches each touch from down to up without taking it from the list. A drag of more than 60 dp
 * down with the first row showing calls the refresh listener; one of more than 60 dp up with the
 * last row showing shows a loading footer and calls the load-more listener. The refreshing and
 * loading flags block both until onRefreshComplete or hideFooterView clears them, so the caller
 * must call the matching one after each request.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;

/**
 * The list of refreshable screens built in code. Pulling it down at its top asks the refresh
 * listener, pulling it up at its last row the load-more listener; onRefreshComplete and
 * hideFooterView end the state.
 */
public class RefreshListView extends ListView {

	/**
	 * What a list's reload was for: the first page again, or the next one.
	 */
	public enum STATE {
		REFRESH, LOAD_MORE
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLoadMoreListener {
		void onLoadingMore();
	}

	private OnRefreshListener refreshListener;
	private OnLoadMoreListener loadMoreListener;
	private boolean refreshing;
	private boolean loading;
	private float downY;
	private TextView footerView;

	public RefreshListView(Context context) {
		super(context);
	}

	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		loadMoreListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	public void hideFooterView() {
		loading = false;
		if (footerView != null)
			footerView.setVisibility(View.GONE);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// Positive when the finger moved down; with density 2 the drag must pass 120 pixels
			// either way.
			float distance = ev.getY() - downY;
			float needed = 60 * getResources().getDisplayMetrics().density;
			// While either request runs no new one starts, even of the other kind.
			if (refreshing || loading)
				break;
			if (distance > needed && refreshListener != null && getFirstVisiblePosition() == 0) {
				refreshing = true;
				refreshListener.onRefresh();
			} else if (-distance > needed && loadMoreListener != null && getCount() > 0
					&& getLastVisiblePosition() == getCount() - 1) {
				loading = true;
				showFooterView();
				loadMoreListener.onLoadingMore();
			}
			break;
		}
		// The event always reaches the list as well, so scrolling and clicks work as usual.
		return super.dispatchTouchEvent(ev);
	}

	private void showFooterView() {
		if (footerView == null) {
			footerView = new TextView(getContext());
			footerView.setGravity(Gravity.CENTER);
			footerView.setText(A.Y("R.string.pull_loading"));
			// Created and added once, then only shown or hidden; passing false makes the footer
			// row unselectable.
			addFooterView(footerView, null, false);
		}
		footerView.setVisibility(View.VISIBLE);
	}
}
