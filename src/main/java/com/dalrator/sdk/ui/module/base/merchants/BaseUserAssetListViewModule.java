/*
 * Abstract list view over the user asset module. setAndStart runs the base setup, then inflates
 * the pull layout, routes refresh and load-more to getUserAssets after setting currentState, and
 * finds the list with a faint gray divider. setUserAssetListAdapter must follow setAndStart,
 * because the list view exists only after it. notifyAdapter passes showProducts to that adapter
 * and fails if no adapter is set.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public abstract class BaseUserAssetListViewModule extends BaseUserAssetModule {

    private PullToRefreshLayout refreshLayout;
    private PullableListView pullableListView;
    private BaseUserAssetListViewAdapter listViewAdapter;

    public BaseUserAssetListViewModule(Context context) {
        super(context);
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                A.Y("R.layout.personal_space"), null);
        currentLayout.addView(refreshLayout, params);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            public void onRefresh(PullToRefreshLayout layout) {
                // currentState is set before the request so that the base module knows which page
                // to ask for and which pull to finish.
                currentState = REFRESH;
                getUserAssets(true, layout);
            }

            public void onLoadMore(PullToRefreshLayout layout) {
                currentState = LoadMore;
                getUserAssets(true, layout);
            }
        });
        pullableListView = (PullableListView) findViewById(refreshLayout,
                A.Y("R.id.personal_space_listview"));

        Drawable d = new ColorDrawable(Color.GRAY);
        d.setAlpha(25);
        // The height comes from getRightSize with 16.0F and is cast to int, so any fraction is
        // dropped.
        int dividerHeight = (int) MousekeTools.getRightSize(16.0F, 0.0F, 0.0F);
        pullableListView.setDivider(d);
        // setListViewDividerHeight can replace this height later.
        pullableListView.setDividerHeight(dividerHeight);
    }

    @Override
    public void notifyAdapter() {
        // The adapter gets the shared showProducts list, then is told to redraw.
        listViewAdapter.setProducts(showProducts);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAndStart(AyTransaction mhs) {
        super.setAndStart(mhs);
        // The base setup runs first, then the views are built, so the list exists only after this
        // call.
        initRefreshListView();
    }

    public void setListViewDividerHeight(int dividerHeight) {
        pullableListView.setDividerHeight(dividerHeight);
    }

    public void setUserAssetListAdapter(BaseUserAssetListViewAdapter ad) {
        listViewAdapter = ad;
        // Any adapter set before replaces the old one; with no adapter, notifyAdapter throws.
        pullableListView.setAdapter(listViewAdapter);
    }

}
