/*
 * Shows the product search list in a pull-to-refresh list view. setAndStart runs the parent's
 * setup and then builds the views, so setListViewDividerHeight and setProductSearchListAdapter
 * work only after it, and notifyAdapter needs an adapter set first. Pull-down and pull-up set
 * currentState before calling getProducts, which picks the page from it.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseProductSearchListViewModule extends BaseProductSearchModule {
	private RelativeLayout mainLayout;

	protected PullableListView pullableListView;

	public PullToRefreshLayout refreshLayout;

	public LinearLayout topLayout;
	
	private BaseProductSearchListViewAdapter searchListViewAdapter;
	public BaseProductSearchListViewModule(Context context) {
		super(context);
	}

	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}

	private void initRefreshListView() {
		
		refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);
		mainLayout = new RelativeLayout(context);
		mainLayout.addView(refreshLayout, params);
		
		topLayout = new LinearLayout(context);
		topLayout.setOrientation(LinearLayout.VERTICAL);
		// Starts hidden; it is added after refreshLayout, so when shown it sits above the list.
		topLayout.setVisibility(View.GONE);
		topLayout.setLayoutParams(params);
		mainLayout.addView(topLayout,params);
		
		currentLayout.addView(mainLayout, params);
		
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(final PullToRefreshLayout refreshLayout) {
				currentState = REFRESH;
				getProducts(true, refreshLayout);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout refreshLayout) {
				currentState = LoadMore;
				getProducts(true, refreshLayout);
			}
		});

		pullableListView = (PullableListView) findViewById(refreshLayout, A.Y("R.id.personal_space_listview"));
		Drawable drawable = new ColorDrawable(Color.GRAY);
		// Alpha 50 of 255 gives a faint gray; height 0 hides the divider until
		// setListViewDividerHeight is called.
		drawable.setAlpha(50);
		pullableListView.setDivider(drawable);
		pullableListView.setDividerHeight(0);
	}

	@Override
	public void notifyAdapter() {
		// Hands over the current showProducts reference each time, since notifySearchList can
		// replace that list with a new one.
		searchListViewAdapter.setProducts(showProducts);
		searchListViewAdapter.notifyDataSetChanged();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		super.setAndStart(transaction);
		initRefreshListView();
	}
	
	public void setProductSearchListAdapter(BaseProductSearchListViewAdapter searchListViewAdapter){
		this.searchListViewAdapter = searchListViewAdapter;
		pullableListView.setAdapter(this.searchListViewAdapter);
	}

}
