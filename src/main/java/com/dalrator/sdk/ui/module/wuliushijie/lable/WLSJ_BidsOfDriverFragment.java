/*
 * Shows a pull-to-refresh list of the driver's bid goods, fetched page by page from the bid
 * products URL, and opens a follow-up screen for the tapped item. Refresh and load-more both go
 * through getGoodsOfDriver. Its callbacks pass the JSON to notifySuccessResult or
 * notifyFailedResult, which update allProducts and showProducts, push showProducts into MyAdapter
 * and toggle the no-data view. The inherited currentState decides which page is asked for
 * (firstPage or nextPage), how results merge, and which finish call the pull layout gets. onCreate
 * must run init before building the adapter, because the adapter is handed showProducts at once.
 */
package com.dalrator.sdk.ui.module.wuliushijie.lable;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBidding;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class WLSJ_BidsOfDriverFragment extends SanjinxingBaseFragment {
    /**
     * Every item fetched since the last first-page load, in arrival order; load-more results are
     * appended here first.
     */
    public List allProducts;
    /**
     * The list the click handler indexes by position; after each non-empty page it is rebuilt as a
     * copy of allProducts.
     */
    public List showProducts;
    /**
     * Created in onCreate and null before that, which is why onCreateView checks it.
     */
    private MyAdapter myAdapter;

    /**
     * Binds each WuliushijieSijiGoods row: car type, use time, mileage, submit time and its
     * address list, with the comment and distance-title views hidden. Sizes are computed once in
     * the constructor from the screen width and SuyunOrderStep1Module.drawableSize.
     */
    class MyAdapter extends BaseProductsOfDriverListViewAdapter {
        LinearLayout.LayoutParams currentIconP;
        LinearLayout.LayoutParams iconParams;
        int iconSize = SuyunOrderStep1Module.drawableSize;
        int iconWidth;
        LinearLayout.LayoutParams minIconP;
        int minHeight;
        /**
         * The icon margin is a fifth of the drawable size, so a size of 50 gives 10 on each side.
         */
        int margin = SuyunOrderStep1Module.drawableSize / 5;
        int layoutPad;

        /**
         * With a 1080-pixel-wide screen this gives iconWidth 270, minHeight 216 (four fifths of
         * the width) and layoutPad 18.
         */
        public MyAdapter() {
            iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
            minHeight = iconWidth * 4 / 5;
            minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
            minIconP.gravity = Gravity.CENTER;
            layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
            iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);
            iconParams.setMargins(margin, margin, margin, margin);
        }
        /**
         * Uses the view-holder pattern: a row is inflated, styled and has its views looked up only
         * when convertView is null, and the holder is stored as the row's tag; recycled rows reuse
         * that holder. Data binding and the click listener are redone on every call, because a
         * recycled row may now show a different position.
         */
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            View layout = null;
            MyViewHolder myViewHolder;
            if (convertView == null) {
                myViewHolder = new MyViewHolder();
                convertView = layout = View.inflate(getActivity(),
                        A.Y("R.layout.wuliushijie_user_asset_item"), null);
                // Padding, icon size, check-text styling and the hidden views are set only on
                // inflate, so they carry over to recycled rows.
                layout.setPadding(layoutPad, layoutPad, layoutPad, layoutPad);
                myViewHolder.carTypeTitle = (TextView_Login) convertView
                        .findViewById(A
                                .Y("R.id.user_asset_item_car_type_title"));
                myViewHolder.carType = (TextView_Login) layout
                        .findViewById(A.Y("R.id.user_asset_item_car_type"));
                myViewHolder.userCarTimeTitle = (TextView_Login) convertView
                        .findViewById(A
                                .Y("R.id.user_asset_item_usercar_time_title"));
                myViewHolder.userCarTime = (TextView_Login) layout
                        .findViewById(A.Y("R.id.user_asset_item_usercar_time"));
                myViewHolder.commontTitle = (TextView_Login) convertView
                        .findViewById(A.Y("R.id.user_asset_item_commont_title"));
                myViewHolder.commont = (TextView_Login) layout
                        .findViewById(A.Y("R.id.user_asset_item_commont"));
                myViewHolder.distanceTitle = (TextView_Login) convertView
                        .findViewById(A
                                .Y("R.id.user_asset_item_distance_title"));
                myViewHolder.distance = (TextView_Login) layout
                        .findViewById(A.Y("R.id.user_asset_item_distance"));
                myViewHolder.distanceIcon = (ImageView) layout.findViewById(A
                        .Y("R.id.user_asset_item_distance_title_icon"));
                myViewHolder.distanceIcon.setLayoutParams(iconParams);
                myViewHolder.distanceIcon.setImageResource(A
                        .Y("R.drawable.wuliushijie_distance"));
                myViewHolder.goodsInfoTitle = (TextView_Login) convertView
                        .findViewById(A.Y("R.id.user_asset_item_goodsinfo_title"));
                myViewHolder.goodsInfo = (TextView_Login) layout
                        .findViewById(A.Y("R.id.user_asset_item_goodsinfo"));
                myViewHolder.check = (TextView) layout
                        .findViewById(A.Y("R.id.user_asset_item_check"));
                myViewHolder.check.setTextColor(Palette.bid);
                myViewHolder.check.setTextSize(DalratorConfSetting.window_title_txtsize - 5);
                // Only the distance title, comment title and comment are hidden; the distance
                // value and its icon stay visible.
                myViewHolder.distanceTitle.setVisibility(View.GONE);
                myViewHolder.commontTitle.setVisibility(View.GONE);
                myViewHolder.commont.setVisibility(View.GONE);
                myViewHolder.addressList = (AyListView) convertView
                        .findViewById(A
                                .Y("R.id.user_asset_item_addresslist"));
                // Each row owns one AddressAdapter, kept in the holder so a recycled row reuses it
                // with a new list.
                myViewHolder.addressAdapter = new AddressAdapter(
                        getActivity());
                convertView.setBackgroundResource(A.Y("R.drawable.listview_bg_item"));
                layout.setTag(myViewHolder);
            } else {
                layout = convertView;
                myViewHolder = (MyViewHolder) layout.getTag();
            }
            myViewHolder.check.setText("查看报价");
            // getItem must return a WuliushijieSijiGoods; any other type throws ClassCastException
            // here.
            WuliushijieSijiGoods goods = (WuliushijieSijiGoods) this
                    .getItem(position);
            MerchantsProduct runWithInfo = goods.productInfo;
            myViewHolder.goodsInfoTitle.setText("提交时间: ");
            myViewHolder.goodsInfo
                    .setText(ShopOrder.getStrTime(runWithInfo.getNewFrom()));
            // Each of these fields reads one attribute from the product's OTHERINFO group through
            // WuliushijieTools.getResultOfAttr.
            myViewHolder.carType.setText(WuliushijieTools.getResultOfAttr(
                    runWithInfo, "OTHERINFO", "CARTYPE"));
            myViewHolder.userCarTime.setText(WuliushijieTools.getResultOfAttr(
                    runWithInfo, "OTHERINFO", "USETIME"));
            myViewHolder.distance
                    .setText(WuliushijieTools.getResultOfAttr(runWithInfo, "OTHERINFO", "MILEAGE"));
            myViewHolder.addressAdapter
                    .setList(WuliushijieTools.getAddressListFromProduct(runWithInfo));
            myViewHolder.addressAdapter.hideName();
            myViewHolder.addressAdapter.hidePhone();
            // The adapter is set again on every bind so the nested list shows the addresses just
            // loaded.
            myViewHolder.addressList.setAdapter(myViewHolder.addressAdapter);
            // A new listener is made on each bind and captures this call's position, so a recycled
            // row opens the item it now shows.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped product and its bid go into WuliushijieBidding's static fields
                    // before displayNextUi is called. Both are read from showProducts, not from
                    // the adapter's own list.
                    WuliushijieBidding.currentProduct = ((WuliushijieSijiGoods) showProducts.get(
                            position)).productInfo;
                    WuliushijieBidding.currentGoodsBid = ((WuliushijieSijiGoods) showProducts
                            .get(position)).goodsBid;
                    MousekeTools.displayNextUi(null, null, 10080, "",
                            null, SpotLiveEngine.userInfo, getActivity());
                }
            });
            return layout;
        }
    }

    /**
     * Holds one row's looked-up views and its address adapter, so findViewById runs only when the
     * row is inflated.
     */
    static class MyViewHolder {
        TextView_Login carType;
        TextView_Login carTypeTitle;
        TextView_Login userCarTime;
        TextView_Login userCarTimeTitle;
        TextView_Login distance;
        TextView_Login distanceTitle;
        ImageView distanceIcon;
        TextView_Login goodsInfo;
        TextView_Login goodsInfoTitle;
        TextView check;
        AddressAdapter addressAdapter;
        AyListView addressList;
        TextView_Login commont;
        TextView_Login commontTitle;
    }

    /**
     * Shows the no-data layout with a "no data" message when showProducts is null or empty,
     * otherwise hides it.
     */
    private void checkForums() {
        if (showProducts != null && showProducts.size() > 0) {
            hideNodataLayout();
        } else {
            showNodataLayout("暂无数据");
        }
    }

    /**
     * State 1 asks for firstPage and state 2 for nextPage; any other state falls through to page
     * 0.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (currentState) {
            case 1:
                currentPage = this.firstPage;
                break;
            case 2:
                currentPage = this.nextPage;
                break;
        }
        return currentPage;
    }

    private void init() {
        showProducts = new ArrayList();
        allProducts = new ArrayList();
    }

    /**
     * Hands the adapter showProducts again before notifying, so it binds to the current list.
     */
    private void notifyAdapter() {
        myAdapter.setGoods(showProducts);
        myAdapter.notifyDataSetChanged();
    }

    /**
     * On failure both lists stay as they were; only the adapter is refreshed and the no-data check
     * run again.
     */
    final void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
        checkForums();
    }

    /**
     * State 1 replaces both lists with the parsed page and sets nextPage to firstPage + 1. State 2
     * appends to allProducts and, only when the page is non-empty, advances nextPage and rebuilds
     * showProducts from allProducts. An empty page leaves nextPage unchanged, so the same page is
     * asked for next time. Example: with firstPage 1, a refresh returning 10 items sets nextPage
     * to 2; a load-more returning 10 more gives 20 shown and nextPage 3.
     */
    final void notifySuccessResult(final String json) {
        List goods = WuliushijieSijiGoods.getWuliushijieSijiGoodsList(json);
        switch (currentState) {
            case 1:
                allProducts.clear();
                showProducts.clear();
                for (Object wuliushijieSijiGoods : goods) {
                    showProducts.add(wuliushijieSijiGoods);
                    allProducts.add(wuliushijieSijiGoods);
                }
                nextPage = firstPage + 1;
                break;
            case 2:
                for (Object wuliushijieSijiGoods : goods) {
                    allProducts.add(wuliushijieSijiGoods);
                }
                if (goods.size() > 0) {
                    nextPage++;
                    showProducts.clear();
                    for (Object wuliushijieSijiGoods : allProducts) {
                        showProducts.add(wuliushijieSijiGoods);
                    }
                }
                break;
        }
        notifyAdapter();
        // With a null layout afterOperationList returns at once; the request callback calls it
        // again with the real layout.
        afterOperationList(null);
        checkForums();
    }

    /**
     * Builds the URL from CR_bid_products plus the page from getCurrentPage, so page 2 gives
     * "?page=2". The response goes through notifySuccessResult or notifyFailedResult, and then the
     * pull layout's refresh or load-more is finished.
     */
    public void getGoodsOfDriver(boolean show,
            final PullToRefreshLayout layout) {
        Task_Body_JsonEntity body = new Task_Body_JsonEntity(getActivity());
        body.setRequestUrl(DalratorConfSetting.CR_bid_products
                + "?page=" + getCurrentPage(), null);
        // The show flag is passed straight to hideDialog.
        body.hideDialog(show);
        body.setResponseListener(new BaseTask.ResponseListener() {
            @Override
            public void onSuccess(String response) {
                notifySuccessResult(response);
                afterOperationList(layout);
            }

            @Override
            public void onFailed(String reason) {
                notifyFailedResult();
                afterOperationList(layout);
            }
        });
        body.execute();
    }

    /**
     * init must run before the adapter is built, because setGoods is handed showProducts;
     * pullableListView comes from the base fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        myAdapter = new MyAdapter();
        myAdapter.setGoods(showProducts);
        pullableListView.setAdapter(myAdapter);
    }

    /**
     * Re-notifies the adapter when the view is rebuilt; the null check covers a call made before
     * onCreate has created it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (myAdapter != null)
            myAdapter.notifyDataSetChanged();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Load-more and refresh share one request; only currentState, which this class only reads,
     * tells them apart.
     */
    @Override
    public void sendLoadMoreRequest(Boolean show,
            final PullToRefreshLayout layout) {
        getGoodsOfDriver(show, layout);
    }

    @Override
    public void sendRefreshRequest(Boolean show,
            final PullToRefreshLayout layout) {
        getGoodsOfDriver(show, layout);
    }

    /**
     * Finishes the pull layout's refresh for state 1 or its load-more for state 2, passing 0 to
     * both. A null layout or any other state does nothing.
     */
    final void afterOperationList(final PullToRefreshLayout layout) {
        if (layout == null)
            return;
        switch (currentState) {
            case 1:
                layout.refreshFinish(0);
                break;
            case 2:
                layout.loadmoreFinish(0);
                break;
            default:
                break;
        }
    }
}
