/*
 * Watches each touch from down to up and, when a drag passes 60 dp, asks the first Pullable child
 * whether it can move: down at its top starts a refresh, up at its end a load-more. Either one
 * shows a grey state bar at the top or bottom and calls the listener; the state stays busy and
 * blocks further pulls until the matching refreshFinish or loadmoreFinish. The touch always goes
 * on to the children, so scrolling is unchanged.
 */
package com.dalrator.sdk.ui.view.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;

/**
 * Holds one Pullable view. Pulling it down at its top asks the listener to refresh, pulling it up
 * at its end to load more (unless isTheEnd); refreshFinish and loadmoreFinish end the state.
 */
public class PullToRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public static final int SUCCEED = 0;
	public static final int FAIL = 1;

	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	/**
	 * Set when the last page came back empty: pulling up then loads nothing.
	 */
	public boolean isTheEnd = false;

	private int state = INIT;
	private float downY;
	private OnRefreshListener listener;
	private TextView stateView;

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		stateView = new TextView(getContext());
		stateView.setGravity(Gravity.CENTER);
		stateView.setBackgroundColor(0xFFEEEEEE);
		stateView.setTextColor(0xFF333333);
		stateView.setVisibility(View.GONE);
		// Added after inflation so it follows the inflated children; pullable() passes over it
		// since it isn't Pullable.
		addView(stateView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	/**
	 * The first Pullable child in order; with none, no pull starts.
	 */
	private Pullable pullable() {
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof Pullable)
				return (Pullable) getChildAt(i);
		}
		return null;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float distance = ev.getY() - downY;
			float needed = 60 * getResources().getDisplayMetrics().density;
			Pullable pullable = pullable();
			// Only from INIT, so a refresh and a load can never overlap.
			if (state == INIT && pullable != null && listener != null) {
				if (distance > needed && pullable.canPullDown()) {
					showState(REFRESHING, A.Y("R.string.pull_refreshing"), Gravity.TOP);
					listener.onRefresh(this);
				} else if (-distance > needed && pullable.canPullUp() && !isTheEnd) {
					showState(LOADING, A.Y("R.string.pull_loading"), Gravity.BOTTOM);
					listener.onLoadMore(this);
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void showState(int state, int text, int gravity) {
		this.state = state;
		stateView.setText(text);
		((LayoutParams) stateView.getLayoutParams()).gravity = gravity;
		stateView.setVisibility(View.VISIBLE);
		// Keeps the bar drawn above the content.
		stateView.bringToFront();
		requestLayout();
	}

	public void refreshFinish(int refreshResult) {
		// A finish call for the other kind of request is ignored, so a late refresh result can't
		// end a running load.
		if (state == REFRESHING)
			finish();
	}

	public void loadmoreFinish(int refreshResult) {
		if (state == LOADING)
			finish();
	}

	private void finish() {
		state = INIT;
		stateView.setVisibility(View.GONE);
	}
}
