/*
 * Shows fetched orders in a pull-to-refresh list view. setAndStart runs the parent setup, then
 * inflates the layout and wires each pull to getOrders after setting currentState.
 * setFetchOrderListAdapter must be called after setAndStart, because pullableListView is only
 * assigned there. notifyAdapter passes showResponseItems to the adapter, which stores and sorts
 * that same list.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseFetchOrderListViewModule extends BaseFetchOrderModule {

	public BaseFetchOrderListViewModule(Context context) {
		super(context);
	}

	private BaseFetchOrderListViewAdapter listViewAdapter;

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initRefreshListView();
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);
		currentLayout.addView(refreshLayout, params);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// A load-more pull sets state 2 and a refresh pull sets state 1 before fetching.
				currentState = 2;
				getOrders(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = 1;
				getOrders(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) findViewById(refreshLayout, A.Y("R.id.personal_space_listview"));

		ColorDrawable dividerDrawable = new ColorDrawable(Color.GRAY);
		// Alpha 50 of 255 gives a faint grey divider.
		dividerDrawable.setAlpha(50);
		int dividerHeight = (int) MousekeTools.getRightSize(16, 0, 0);
		pullableListView.setDivider(dividerDrawable);
		pullableListView.setDividerHeight(dividerHeight);
	}

	public void setFetchOrderListAdapter(BaseFetchOrderListViewAdapter adapter) {
		this.listViewAdapter = adapter;
		pullableListView.setAdapter(adapter);
	}

	public void addAdapterItem(OrderResponseItem item, int position, boolean sort) {
		// Position must be from 0 to the list size; later items shift down one place.
		showResponseItems.add(position, item);
		// With sort on, the list is reordered by date, so the item may not stay at the given
		// position.
		listViewAdapter.setOrders(showResponseItems, sort);
		listViewAdapter.notifyDataSetChanged();
		checkForums();
	}

	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Redraws on resume so changes to showResponseItems made elsewhere appear.
		notifyAdapter();
	}

	@Override
	public void notifyAdapter() {
		if (listViewAdapter != null) {
			// This overload always sorts showResponseItems in place before the redraw.
			listViewAdapter.setOrders(showResponseItems);
			listViewAdapter.notifyDataSetChanged();
		}
	}

}
