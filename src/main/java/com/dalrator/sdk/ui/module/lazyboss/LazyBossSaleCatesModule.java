/*
 * Lists sale category products in a pull-to-refresh list backed by LazyBossAttrProductAdapter.
 * setAndStart runs the base setup, builds the list and starts the first load with no pull layout.
 * Pull down and pull up set currentState to 1 or 2 and reload with the pulling layout.
 * notifyAdapter pushes showProducts into the adapter. The adapter's cart callback refreshes cat's
 * item count, gated by AvoidDoubleClick.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.base.merchants.BaseCategoryProductModule;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

public class LazyBossSaleCatesModule extends BaseCategoryProductModule {
    private LazyBossAttrProductAdapter lbProductAdapter;

	public LazyBossSaleCatesModule(Context context) {
		super(context);
	}

	@Override
	protected void runOnSapeBoothDetails(List list) {

	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The base setup runs first, then the layout is built before the first load is started.
		super.setAndStart(transaction);
		initMainLayout();
		getProducts(false, null);
	}

	private void initMainLayout() {
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);

		lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
		lbProductAdapter.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {
			@Override
			public void onUpdateCate() {
				// When clickAble() reports false, this change doesn't update the cart count.
				if (!AvoidDoubleClick.clickAble()) {
				    return;
				}
				if (null != cat) {
				    cat.updateShoppingCatNum();
				}
			}
		});
		pullableListView.setAdapter(lbProductAdapter);
	}

	private void initRefreshListView() {
		refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// State 2 marks a load-more request; onRefresh below uses 1.
				currentState = 2;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = 1;
				getProducts(true, pullToRefreshLayout);
			}

		});
		// The list view is looked up inside the inflated refresh layout, not in the module's own
		// layout.
		pullableListView = (PullableListView) findViewById(refreshLayout,A.Y("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(1);
	}

	@Override
	public void notifyAdapter() {
		// The current list is set before notifying, so the rows rebind against showProducts as it
		// is now.
		lbProductAdapter.setProducts(showProducts);
		lbProductAdapter.notifyDataSetChanged();
	}

	@Override
	public void resetCategoryIds() {
		
	}
	
}
