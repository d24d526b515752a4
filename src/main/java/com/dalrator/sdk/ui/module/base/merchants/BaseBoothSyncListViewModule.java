/*
 * Shows synced booths in a pull-to-refresh list placed inside an inflated layout whose header
 * starts hidden. setAndStart runs the parent first and then builds the layout. A pull down sets
 * REFRESH and a pull up sets LoadMore before calling getBooths with the layout. Tapping a row
 * opens the merchant that the adapter returns for that position. The adapter must be set through
 * setListAdapter after setAndStart.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.BaseAdapter;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseBoothSyncListViewModule extends BaseBoothSyncModule {
    public BaseBoothSyncListViewModule(Context context) {
        super(context);
    }

    private LinearLayout bodyLayout;
    public LinearLayout headLayout;
    private LinearLayout mainLayout;

    private PullableListView pullableListView;
    BaseAdapter listViewAdapter;
    private PullToRefreshLayout refreshLayout;

    private void initMainLayout() {
        // The refresh view has to exist before it is added into bodyLayout further down.
        initRefreshListView();

        mainLayout = (LinearLayout) View.inflate(context,A.Y("R.layout.merchants_search_by_key"), null);
        headLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.merchants_search_by_keys_layout"));
        // The search header is hidden by default; because the field is public, holders of this
        // module can show it again.
        headLayout.setVisibility(View.GONE);
        bodyLayout = (LinearLayout) findViewById(mainLayout, A.Y("R.id.merchants_list_layout"));

        bodyLayout.addView(refreshLayout);
        currentLayout.addView(mainLayout, params);
    }

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,A.Y("R.layout.personal_space"), null);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                currentState = REFRESH;
                getBooths(true, layout);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                currentState = LoadMore;
                getBooths(true, layout);
            }
        });

        pullableListView = (PullableListView) findViewById(refreshLayout,
                A.Y("R.id.personal_space_listview"));
        Drawable drawable = new ColorDrawable(Color.GRAY);
        drawable.setAlpha(50);
        // Example: a screen 1080 px wide gives a divider of 1080 / 80 = 13 px, since integer
        // division drops the .5.
        int i = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        pullableListView.setDivider(drawable);
        pullableListView.setDividerHeight(i);
        pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView parent,
                                    View view, int position, long id) {
                // The merchant comes from the adapter rather than showBooths, and a null item is
                // skipped. A null adapter throws here.
                Merchants merchants = (Merchants) listViewAdapter
                        .getItem(position);
                if (merchants != null)
                    merchants
                            .showBoothDetailsBySpotlayout(context);
            }
        });
    }

    @Override
    public void notifyAdapter() {
        // Any adapter other than these two types fails the second cast.
        if (listViewAdapter instanceof ListAdapter)
            ((ListAdapter) listViewAdapter).setProducts(showBooths);
        else
            ((BaseBoothListViewAdapter) listViewAdapter).setItems(showBooths);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        initMainLayout();
    }

    /**
     * Call only after setAndStart, because pullableListView is created there.
     */
    public void setListAdapter(BaseBoothListViewAdapter adapter) {
        listViewAdapter = adapter;
        pullableListView.setAdapter(adapter);
    }

    public void setListAdapter(ListAdapter adapter) {
        listViewAdapter = adapter;
        pullableListView.setAdapter(adapter);
    }

    public void setListViewDividerHeight(int height) {
        pullableListView.setDividerHeight(height);
    }

    /**
     * Returns the filter field as it is, with no change.
     */
    protected String updateFilter() {
        return filter;
    }
}
