/*
 * Shows the driver's goods in a pull-to-refresh list. setAndStart runs the base setup, then
 * inflates the layout, sends refresh and load-more to getGoodsOfDriver after setting currentState,
 * and finds the list view. setListAdapter needs the list, so it must come after setAndStart, and
 * it must come before any response so that notifyAdapter has an adapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseProductsOfDriverListViewModule extends BaseProductsOfDriverModule {

    private BaseProductsOfDriverListViewAdapter listViewAdapter;
    private PullableListView pullableListView;
    private PullToRefreshLayout refreshLayout;

    public BaseProductsOfDriverListViewModule(Context context) {
        super(context);
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                A.Y("R.layout.personal_space"), null);
        currentLayout.addView(refreshLayout, params);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            public void onRefresh(PullToRefreshLayout layout) {
                currentState = REFRESH;
                getGoodsOfDriver(true, layout);
            }

            public void onLoadMore(PullToRefreshLayout layout) {
                currentState = LoadMore;
                getGoodsOfDriver(true, layout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                A.Y("R.id.personal_space_listview"));

        Drawable d = new ColorDrawable(Color.GRAY);
        // Alpha 25 of 255 makes the gray divider faint.
        d.setAlpha(25);
        pullableListView.setDivider(d);
        // A height of 0 hides the divider until setListViewDividerHeight gives it one.
        pullableListView.setDividerHeight(0);

    }

    @Override
    public void notifyAdapter() {
        // The adapter receives showProducts itself, the list the base module rebuilds on each
        // response.
        listViewAdapter.setGoods(showProducts);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAndStart(AyTransaction mhs) {
        super.setAndStart(mhs);
        initRefreshListView();
    }

    public void setListAdapter(BaseProductsOfDriverListViewAdapter ad) {
        listViewAdapter = ad;
        // pullableListView is null before setAndStart, so calling this earlier throws.
        pullableListView.setAdapter(listViewAdapter);
    }

    public void setListViewDividerHeight(int dividerHeight) {
        pullableListView.setDividerHeight(dividerHeight);
    }
}
