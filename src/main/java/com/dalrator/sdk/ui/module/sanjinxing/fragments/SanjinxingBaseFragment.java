/*
 * Base for the paged list fragments: builds one layout holding a no-data label and a
 * pull-to-refresh list, and leaves the network requests to subclasses. Pull gestures and the
 * visibility hint set currentState and then call sendRefreshRequest or sendLoadMoreRequest.
 * Subclasses use firstPage, nextPage and currentState to choose the page to request, and use the
 * no-data helpers to report empty results.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public abstract class SanjinxingBaseFragment extends Fragment {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;

	protected RelativeLayout mainLayout;
	private TextView noData;
	protected PullToRefreshLayout refreshLayout;
	protected PullableListView pullableListView;

	/**
	 * Set before each request so subclasses know whether to replace or append the result.
	 */
	public int currentState = REFRESH;

	public int firstPage = 1;
	/**
	 * Starts equal to firstPage, which is 1; subclasses move it forward after each loaded page.
	 */
	public int nextPage = firstPage;
	private int currentTag;

	/**
	 * Text size for the no-data label and for subclass rows, three units below the window title
	 * size.
	 */
	protected int currentTxtSize = DalratorConfSetting.window_title_txtsize - 3;
	protected boolean hasSync = false;

	/**
	 * initRefreshListView must run first because its layout is added into the main container here,
	 * and hideNodataLayout needs noData, so it runs after the lookup.
	 */
	private void initMainLayout() {
		mainLayout = (RelativeLayout) View.inflate(getActivity(),
				A.Y("R.layout.sanjinxing_base_fragment"), null);
		initRefreshListView();
		noData = (TextView) mainLayout
				.findViewById((A.Y("R.id.sjx_base_fragment_nodata")));
		((LinearLayout) mainLayout.findViewById(A
				.Y("R.id.sjx_base_fragment_main"))).addView(refreshLayout);
		hideNodataLayout();
		noData.setTextSize(currentTxtSize);
		noData.setTextColor(Palette.secondText);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				A.Y("R.layout.personal_space"), null);
		// Each gesture records its mode before sending and passes the layout along, so the
		// subclass can finish the indicator when the response arrives.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				sendLoadMoreRequest(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				sendRefreshRequest(true, pullToRefreshLayout);
			}
		});

		pullableListView = (PullableListView) refreshLayout
				.findViewById(A.Y("R.id.personal_space_listview"));
		ColorDrawable drawable = new ColorDrawable(Palette.pageBackground);
		pullableListView.setDivider(drawable);
		// The divider is 1 pixel by default, or one thirtieth of the screen width (24 on a
		// 720-wide screen) when currentAppIsWuliushijie returns true.
		int divide_height = 1;

		if (CurrentApp.currentAppIsWuliushijie())
			divide_height = SpotliveTabBarRootActivity.getScreenWidth() / 30;

		pullableListView.setDividerHeight(divide_height);
	}

	protected void hideNodataLayout() {
		noData.setVisibility(View.GONE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initMainLayout();
	}

	/**
	 * Returns the layout built in onCreate, the same instance on every call.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return mainLayout;
	}

	public abstract void sendLoadMoreRequest(Boolean isNeedProgressDialog,
			final PullToRefreshLayout pullToRefreshLayout);

	public abstract void sendRefreshRequest(Boolean isNeedProgressDialog,
			final PullToRefreshLayout pullToRefreshLayout);

	public void setFragmentTag(int tag) {
		currentTag = tag;
	}

	@Override
	public void setUserVisibleHint(boolean visible) {
		super.setUserVisibleHint(visible);
		// By Java precedence this reads (visible and not yet synced) or switchUserInfo. The first
		// time the fragment is visible it loads once, and a set switchUserInfo forces a reload
		// even while hidden, after which the flag is cleared. The dialog flag is false and the
		// layout is null, so no pull indicator is involved.
		if (getUserVisibleHint() && !hasSync || DalratorConfSetting.switchUserInfo) {
			currentState = REFRESH;
			sendRefreshRequest(false, null);
			syncOver();
			DalratorConfSetting.switchUserInfo = false;
		}
	}

	protected void showNodataLayout(String msg) {
		noData.setVisibility(View.VISIBLE);
		// A null or empty message falls back to the default text.
		if (msg != null && !msg.equals("")) {
			noData.setText(msg);
		} else {
			noData.setText("暂无数据");
		}
	}

	public void syncOver() {
		hasSync = true;
	}

	/**
	 * Hook for subclasses; does nothing here.
	 */
	public void updateUiView() {
	}
}
