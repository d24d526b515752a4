/*
 * Shows the filtered products in a two-column pull-to-refresh grid. setAndStart runs the base
 * setup, then inflates the pull layout, routes its refresh and load-more callbacks into
 * getProducts, and styles the grid. gridView is null until that has run, so setProductGridAdapter
 * must come after setAndStart. notifyAdapter must not run before an adapter is set, since it hands
 * showProducts to that adapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

public class BaseProductSyncByFilterGridViewModule extends BaseProductSyncByFilterModule {

    private int gridview_item_img_w;
    /**
     * The spacing is one sixtieth of the screen width: on a 1080px screen it is 18px.
     */
    private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth() / 60;
    private BaseProductSyncByFilterGridAdapter gridApdater;
    PullableHeaderGridView gridView;
    PullToRefreshLayout refreshLayout;

    public BaseProductSyncByFilterGridViewModule(Context context) {
        super(context);

        // Three spacings (left padding, middle gap, right padding) come out of the width before it
        // is split in two: (1080 - 54) / 2 = 513px per column.
        gridview_item_img_w = (SpotliveTabBarRootActivity.getScreenWidth() - verticalSpacing * 3)
                / 2;
    }

    private void initGridView() {
        gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing, verticalSpacing);
        // A transparent selector removes the pressed highlight on cells.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(verticalSpacing);
        gridView.setHorizontalSpacing(verticalSpacing);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Clicks that AvoidDoubleClick rejects are dropped.
                if (AvoidDoubleClick.clickAble()) {
                    // The position indexes showProducts, the same list that notifyAdapter gives
                    // the adapter, so the clicked cell and the product match.
                    MerchantsProduct product = (MerchantsProduct) showProducts.get(position);
                    if (product != null) {
                        MerchantsProduct.showProductDetails(context, product);
                    }
                }
            }
        });
    }

    private void initMainLayout() {
        refreshLayout = (PullToRefreshLayout) View.inflate(context,
                A.Y("R.layout.bluetwins_pull_module"), null);
        currentLayout.addView(refreshLayout, params);
        currentLayout.setBackgroundColor(Palette.pageBackground);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // currentState is set first because getCurrentPage and afterOperationList both
                // read it to choose the page and which pull to finish.
                currentState = LoadMore;
                getProducts(true, pullToRefreshLayout);
            }

            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                currentState = REFRESH;
                getProducts(true, pullToRefreshLayout);
            }
        });

        gridView = (PullableHeaderGridView) findViewById(refreshLayout, A.Y("R.id.content_view"));
        initGridView();
    }

    @Override
    public void notifyAdapter() {
        gridApdater.setProductList(showProducts);
        gridApdater.notifyDataSetChanged();
    }

    @Override
    public void setAndStart(AyTransaction mhs) {
        super.setAndStart(mhs);
        // super runs first, so item and title are set before the layout is built.
        initMainLayout();
    }

    public void setProductGridAdapter(BaseProductSyncByFilterGridAdapter gridApdater) {
        this.gridApdater = gridApdater;
        // gridView exists only after setAndStart, so calling this earlier throws.
        gridView.setAdapter(this.gridApdater);

        // The width is set after the adapter is attached; it only takes effect when the grid next
        // asks for views.
        this.gridApdater.setGridView_w(gridview_item_img_w);
    }

}
