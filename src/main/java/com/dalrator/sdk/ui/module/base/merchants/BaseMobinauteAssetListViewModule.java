/*
 * Places a pull-to-refresh list view in the module's layout and connects its gestures to the
 * inherited getUserAssets paging. setAndStart must run first, because it builds the list view that
 * setUserAssetListAdapter and setListViewDividerHeight use. An adapter must also be set before
 * notifyAdapter is reached.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

/**
 * 使用这个类必须首先 setUserAssetListAdapter
 * 
 */
public class BaseMobinauteAssetListViewModule extends BaseUserAssetModule {
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	private BaseUserAssetListViewAdapter listViewAdapter;

	public BaseMobinauteAssetListViewModule(Context context) {
		super(context);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context,
				A.Y("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);

		// Each gesture sets the inherited paging state before fetching, 2 for load more and 1 for
		// refresh, and passes true as the dialog flag.
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// 2: load more
				currentState = 2;
				getUserAssets(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// 1: refresh
				currentState = 1;
				getUserAssets(true, pullToRefreshLayout);
			}
		});

		pullableListView = (PullableListView) findViewById(refreshLayout,
				A.Y("R.id.personal_space_listview"));
		// Grey divider at alpha 25 out of 255, with a height scaled by MousekeTools.getRightSize.
		Drawable divider = new ColorDrawable(0xFF888888);
		divider.setAlpha(25);
		int dividerheight = (int) MousekeTools.getRightSize(16, 0, 0);
		pullableListView.setDivider(divider);
		pullableListView.setDividerHeight(dividerheight);
	}

	@Override
	public void notifyAdapter() {
		// Hands the adapter the inherited showProducts list, then redraws.
		listViewAdapter.setProducts(showProducts);
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);
		initRefreshListView();
	}

	public void setListViewDividerHeight(int dividerheight) {
		pullableListView.setDividerHeight(dividerheight);
	}

	public void setUserAssetListAdapter(
			BaseUserAssetListViewAdapter baseAdapter) {
		listViewAdapter = baseAdapter;
		pullableListView.setAdapter(listViewAdapter);
	}

}
