/*
 * Cart screen module that lists cart items in a pull-to-refresh list view backed by
 * CartItemAdapter. setAndStart sets the title and builds the layout, and that layout is the only
 * place the adapter gets created. Whenever the adapter reports a check, check() shows or hides the
 * "no product" placeholder according to the shop list held by the shared ShoppingPeople instance.
 * On resume, the adapter is told to refresh its items.
 */
package com.dalrator.sdk.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.paymoduleitem.CartItemAdapter;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.List;

public class CartSpitByBoothModule extends SpotliveModule {
    private PullToRefreshLayout refreshLayout;

    private CartItemAdapter cartItemAdapter;

    public CartSpitByBoothModule(Context context) {
        super(context);
    }

    /**
     * Shows the no-data layout with the localized "shop_cat_no_product" text when the shared shop
     * list is null or has zero entries, and hides it otherwise. Runs from the adapter's check
     * callback.
     */
    final void check() {
        List shops = ShoppingPeople.shoppingPeople.getShops();
        if (shops == null || shops.size() == 0) {
            setNodataDesc(MousekeTools.getTextFromResId(context, "shop_cat_no_product"));
            showNodataLayout();
        } else {
            hideNodataLayout();
        }
    }

    /**
     * The refresh layout must be inflated and wired before it is added to currentLayout, so
     * initRefreshListView has to run first.
     */
    private void initMainLayout() {
        initRefreshListView();
        currentLayout.addView(refreshLayout, params);
    }

    private void initRefreshListView() {

        refreshLayout = (PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null);

        // Both callbacks finish immediately with result 0 and load nothing new, so pulling only
        // plays the gesture animation.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.loadmoreFinish(0);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                pullToRefreshLayout.refreshFinish(0);
            }
        });

        // 初始化视图
        PullableListView pullableListView = (PullableListView) findViewById(refreshLayout,
                A.Y("R.id.personal_space_listview"));
        pullableListView.setVerticalScrollBarEnabled(false);
        ColorDrawable colorDrawable = new ColorDrawable(Color.GRAY);
        // Alpha 50 of 255 gives a faint grey divider.
        colorDrawable.setAlpha(50);
        // Divider height scales with screen width: a 1080 px wide screen gives 1080 / 80 = 13 px
        // after integer division.
        int dp = SpotliveTabBarRootActivity.getScreenWidth() / 80;
        pullableListView.setDivider(colorDrawable);
        pullableListView.setDividerHeight(dp);

        cartItemAdapter = new CartItemAdapter(context);
        // Re-evaluates the empty-state layout each time the adapter signals a check.
        cartItemAdapter.setCheckAdapterListener(new CartItemAdapter.CheckAdapterListener() {

            @Override
            public void onCheck() {
                check();
            }
        });
        pullableListView.setAdapter(cartItemAdapter);
    }

    @Override
    public void setAndStart(AyTransaction transaction) {
        setTitle(MousekeTools.getTextFromResId(context, "shop_cat_screen_title"));
        initMainLayout();
    }

    /**
     * The null check covers a resume that arrives before setAndStart has created the adapter.
     */
    @Override
    public void spotliveOnResume() {
        super.spotliveOnResume();
        if (cartItemAdapter != null) {
            cartItemAdapter.notifyCartItemAdapter();
        }
    }
}
