/*
 * Shows booth search results in a pull-to-refresh list. setAndStart runs the parent's setup first
 * and then inflates the list into currentLayout. A pull down sets REFRESH and a pull up sets
 * LoadMore, and both then call getBooths, which fills showBooths and calls notifyAdapter. The
 * adapter must be set through setListAdapter after setAndStart, because the list view exists only
 * from then on. A tapped row opens a different screen depending on which app is current.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

public class BaseBoothSearchListViewModule extends BaseBoothSearchModule {
    public BaseBoothSearchListViewModule(Context context) {
        super(context);
    }

    /**
     * Only a ListAdapter or a BaseBoothListViewAdapter is expected here, because notifyAdapter
     * casts to one of those two.
     */
    private BaseAdapter listViewAdapter;
    private PullableListView pullableListView;
    private PullToRefreshLayout refreshLayout;

    private void initRefreshListView() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,A.Y("R.layout.personal_space"), null);
        currentLayout.addView(refreshLayout,params);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                // The state is set before getBooths because it picks the requested page and
                // decides whether results replace or extend the list.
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
        // The gray divider is drawn at alpha 50 out of 255.
        drawable.setAlpha(50);
        int i = (int) MousekeTools.getRightSize(16.0F, 0.0F, 0.0F);
        pullableListView.setDivider(drawable);
        pullableListView.setDividerHeight(i);

        pullableListView
                .setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (AvoidDoubleClick.clickAble()) {
                            // The position indexes showBooths, which matches the rows only because
                            // notifyAdapter hands the adapter that same list.
                            Merchants merchants = (Merchants) showBooths
                                    .get(position);
                            if (CurrentApp
                                    .currentAppIsQuanminmianfei()) {
                                // The merchant is passed to the next screen through a static field
                                // set before that screen is shown.
                                QiPeiMerchantModule.merchantsFromTop = merchants;
                                MousekeTools.displayNextUi(null,
                                        null, 10126, "", null,
                                        SpotLiveEngine.userInfo,
                                        context);
                                return;
                            } else if (CurrentApp
                                    .currentAppIsLanzhuanggui()
                                    || CurrentApp
                                    .currentAppIsLanzhuanggui_booth()) {
                                // A booth with no categories gets a message instead of the details
                                // screen.
                                if (merchants.getCategories()
                                        .size() == 0) {
                                    AyDialog
                                            .showSimpleMsgOnlyOk(
                                                    context,
                                                    "商家未上传商品!");
                                } else
                                    Merchants
                                            .showBoothDetails(
                                                    context,
                                                    merchants);
                            } else {
                                merchants
                                        .showBoothDetailsBySpotlayout(context);
                            }
                        }
                    }
                });
    }

    @Override
    public void notifyAdapter() {
        // Any other adapter type fails the second cast, and a null adapter throws here.
        if (listViewAdapter instanceof ListAdapter)
            ((ListAdapter) listViewAdapter).setProducts(showBooths);
        else
            ((BaseBoothListViewAdapter) listViewAdapter).setItems(showBooths);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        super.setAndStart(transaction);
        initRefreshListView();
    }

    /**
     * Call only after setAndStart, because pullableListView is null before that.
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
}
