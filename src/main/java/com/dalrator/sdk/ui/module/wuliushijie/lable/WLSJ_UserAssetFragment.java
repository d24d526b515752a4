/*
 * Shows the logged-in user's released products as a paged list with pull-to-refresh and load-more.
 * Both gestures go through getUserAssets, which asks the server for the page chosen by the
 * inherited currentState; the reply is parsed into MerchantsProduct items and merged into
 * allProducts and showProducts by notifySuccessResult, then pushed to MyAdapter. State 1 replaces
 * the list and resets paging; state 2 appends. onCreate must run init before the adapter is built,
 * because the adapter is handed showProducts. Tapping a row stores its product in
 * WuliushijieBuyerBids.currentProduct and opens the next screen.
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
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanjinxingBaseFragment;
import com.dalrator.sdk.ui.module.suyun.AddressAdapter;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderStep1Module;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBuyerBids;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyListView;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WLSJ_UserAssetFragment extends SanjinxingBaseFragment {
    private List allProducts;
    private MyAdapter myAdapter;
    List showProducts;

    public static boolean refreshBids = false;

    /**
     * Runs twice per request: once with null from notify*Result, which only updates the empty-data
     * view, and once from the response listener with the real layout, which ends the refresh or
     * load-more animation. Finishing is keyed on currentState, so the state must not change while
     * a request is in flight; any state other than 1 or 2 leaves the layout untouched.
     */
    final void afterOperationList(PullToRefreshLayout layout) {
        checkForums();
        if (layout != null) {
            switch (this.currentState) {
                case 1:
                    layout.refreshFinish(0);
                    return;
                case 2:
                    layout.loadmoreFinish(0);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * A null or empty showProducts shows the empty-data layout; one or more products hides it.
     */
    private void checkForums() {
        if (this.showProducts == null || this.showProducts.size() <= 0) {
            showNodataLayout("暂无数据");
        } else {
            hideNodataLayout();
        }
    }

    /**
     * Maps currentState to a page number: 1 (refresh) uses firstPage, 2 (load more) uses nextPage,
     * and any other state yields 0.
     */
    private int getCurrentPage() {
        int currentPage = 0;
        switch (this.currentState) {
            case 1:
                currentPage = this.firstPage;
                break;
            case 2:
                currentPage = this.nextPage;
                break;
        }
        return currentPage;
    }

    /**
     * Sends nothing when no user is logged in. The page number is added to the endpoint as a query
     * parameter, so a refresh with firstPage 1 requests "?page=1". Success and failure both end in
     * afterOperationList, so the layout is finished either way.
     */
    private void getUserAssets(boolean showdialog, final PullToRefreshLayout layout) {
        if (DalratorLoginAdapter.hasLogin()) {
            Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
            task.hideDialog(showdialog);
            task.setRequestUrl(DalratorConfSetting.CR_products_from_Release + "?page=" + getCurrentPage(), null);
            task.setResponseListener(new BaseTask.ResponseListener() {
                public void onSuccess(String result) {
                    notifySuccessResult(result);
                    WLSJ_UserAssetFragment.this.afterOperationList(layout);
                }

                public void onFailed(String failedResult) {
                    notifyFailedResult();
                    WLSJ_UserAssetFragment.this.afterOperationList(layout);
                }
            });
            task.execute();
        }
    }

    /**
     * Both lists must exist before onCreate gives showProducts to the adapter and before any
     * response is merged.
     */
    private void init() {
        this.showProducts = new ArrayList();
        this.allProducts = new ArrayList();
    }

    /**
     * Hands the adapter the current showProducts and redraws the rows.
     */
    private void notifyAdapter() {
        this.myAdapter.setProducts(this.showProducts);
        this.myAdapter.notifyDataSetChanged();
    }

    /**
     * On failure the lists are left as they were, so rows already on screen stay visible; only the
     * redraw and the empty-data check run.
     */
    final void notifyFailedResult() {
        notifyAdapter();
        afterOperationList(null);
    }

    /**
     * Refresh (state 1) clears both lists, fills each with the same parsed items and sets nextPage
     * to firstPage + 1. Load more (state 2) appends to allProducts and, only if the page was
     * non-empty, advances nextPage and rebuilds showProducts from allProducts. Example with
     * firstPage 1: refresh gives nextPage 2; a load more returning 10 items makes it 3; a later
     * empty page leaves it at 3 and showProducts unchanged.
     */
    final void notifySuccessResult(String result) {
        List list = MerchantsProduct.getMerchantsProductsFromJsonArray(result);
        switch (this.currentState) {
            case 1:
                this.allProducts.clear();
                this.showProducts.clear();
                Iterator it = list.iterator();
                while (it.hasNext()) {
                    MerchantsProduct s = (MerchantsProduct) it.next();
                    this.showProducts.add(s);
                    this.allProducts.add(s);
                }
                this.nextPage = this.firstPage + 1;
                break;
            case 2:
                it = list.iterator();
                while (it.hasNext()) {
                    this.allProducts.add((MerchantsProduct) it.next());
                }
                // An empty page means there is nothing more to load, so the page counter stays
                // where it is and the next load more asks for the same page again.
                if (list.size() > 0) {
                    this.nextPage++;
                    this.showProducts.clear();
                    it = this.allProducts.iterator();
                    while (it.hasNext()) {
                        this.showProducts.add((MerchantsProduct) it.next());
                    }
                    break;
                }
                break;
        }
        notifyAdapter();
        afterOperationList(null);
    }

    /**
     * The order matters: init creates the lists, the adapter gets showProducts, and only then is
     * it attached to the inherited pullableListView.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        this.myAdapter = new MyAdapter();
        this.myAdapter.setProducts(this.showProducts);
        this.pullableListView.setAdapter(this.myAdapter);
    }

    /**
     * Redraws any existing rows when the view is recreated, for example after returning to this
     * fragment.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.myAdapter != null) {
            this.myAdapter.notifyDataSetChanged();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Both load more and refresh use the same request; getCurrentPage tells them apart through
     * currentState.
     */
    public void sendLoadMoreRequest(Boolean isAutoLoadMore, PullToRefreshLayout pullToRefreshLayout) {
        getUserAssets(isAutoLoadMore.booleanValue(), pullToRefreshLayout);
    }

    public void sendRefreshRequest(Boolean showDialog, PullToRefreshLayout pullToRefreshLayout) {
        getUserAssets(showDialog.booleanValue(), pullToRefreshLayout);
    }

    /**
     * Guarded because updateUiView may be called before onCreate has built the adapter.
     */
    public void updateUiView() {
        super.updateUiView();
        if (this.myAdapter != null) {
            this.myAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Builds one row per product. Sizes come from the screen width: on a 1080-pixel-wide screen
     * iconWidth is 270, the 4:5 height is 216 and layoutPad is 18. The distance icon is a square
     * of drawableSize with a margin of one fifth of that on every side.
     */
    class MyAdapter extends BaseUserAssetListViewAdapter {
        int iconSize = SuyunOrderStep1Module.drawableSize;
        int iconWidth = (SpotliveTabBarRootActivity.getScreenWidth() / 4);
        LinearLayout.LayoutParams iconParams;
        LinearLayout.LayoutParams currentIconP;
        int layoutPad = (SpotliveTabBarRootActivity.getScreenWidth() / 60);
        int margin = (SuyunOrderStep1Module.drawableSize / 5);
        LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(this.iconWidth, (this.iconWidth * 4) / 5);
        int minHeight = (this.iconWidth * 4) / 5;

        public MyAdapter() {
            this.minIconP.gravity = Gravity.CENTER;
            this.iconParams = new LinearLayout.LayoutParams(this.iconSize, this.iconSize);
            this.iconParams.setMargins(this.margin, this.margin, this.margin, this.margin);
        }

        /**
         * Uses the view-holder pattern: views are looked up and styled only when a row is first
         * inflated, while text, the address list and the click listener are set again on every
         * call, because a recycled row may show a different product.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            MyViewHolder holder;
            if (convertView == null) {
                holder = new MyViewHolder();
                convertView = View.inflate(WLSJ_UserAssetFragment.this.getActivity(), A.Y("R.layout.wuliushijie_user_asset_item"), null);
                convertView.setPadding(this.layoutPad, this.layoutPad, this.layoutPad, this.layoutPad);
                holder.carTypeTitle = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_car_type_title"));
                holder.carType = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_car_type"));
                holder.userCarTimeTitle = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_usercar_time_title"));
                holder.userCarTime = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_usercar_time"));
                holder.commontTitle = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_commont_title"));
                holder.commont = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_commont"));
                holder.distanceTitle = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_distance_title"));
                holder.distance = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_distance"));
                holder.distanceIcon = (ImageView) convertView.findViewById(A.Y("R.id.user_asset_item_distance_title_icon"));
                holder.distanceIcon.setLayoutParams(this.iconParams);
                holder.distanceIcon.setImageResource(A.Y("R.drawable.wuliushijie_distance"));
                holder.goodsInfoTitle = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_goodsinfo_title"));
                holder.goodsInfo = (TextView_Login) convertView.findViewById(A.Y("R.id.user_asset_item_goodsinfo"));
                holder.check = (TextView) convertView.findViewById(A.Y("R.id.user_asset_item_check"));
                holder.check.setTextColor(Palette.bid);
                holder.check.setTextSize(DalratorConfSetting.window_title_txtsize - 5);
                // The distance title and the comment views are always hidden in this list.
                holder.distanceTitle.setVisibility(View.GONE);
                holder.commontTitle.setVisibility(View.GONE);
                holder.commont.setVisibility(View.GONE);
                holder.addressList = (AyListView) convertView.findViewById(A.Y("R.id.user_asset_item_addresslist"));
                // Each row keeps its own AddressAdapter, so recycled rows reuse it and only
                // replace its list.
                holder.addressAdapter = new AddressAdapter(WLSJ_UserAssetFragment.this.getActivity());
                convertView.setBackgroundResource(A.Y("R.drawable.listview_bg_item"));
                convertView.setTag(holder);
            } else {
                holder = (MyViewHolder) convertView.getTag();
            }
            holder.check.setText("查看竞价");
            MerchantsProduct product = (MerchantsProduct) getItem(position);
            holder.goodsInfoTitle.setText("提交时间: ");
            holder.goodsInfo.setText(ShopOrder.getStrTime(product.getNewFrom()));
            holder.carType.setText(WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "CARTYPE"));
            holder.userCarTime.setText(WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "USETIME"));
            holder.distance.setText(WuliushijieTools.getResultOfAttr(product, "OTHERINFO", "MILEAGE"));
            holder.addressAdapter.setList(WuliushijieTools.getAddressListFromProduct(product));
            holder.addressList.setAdapter(holder.addressAdapter);
            // A new listener is set on each bind so the captured position matches the product now
            // shown; it looks the product up in showProducts by that position.
            convertView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    WuliushijieBuyerBids.currentProduct = (MerchantsProduct) WLSJ_UserAssetFragment.this.showProducts.get(position);
                    MousekeTools.displayNextUi(null, null, 10079, "", null, SpotLiveEngine.userInfo, WLSJ_UserAssetFragment.this.getActivity());
                }
            });
            return convertView;
        }
    }

    /**
     * Holds the row views found at inflation so getView can rebind a recycled row without
     * searching the layout again.
     */
    static class MyViewHolder {
        AddressAdapter addressAdapter;
        AyListView addressList;
        TextView_Login carType;
        TextView_Login carTypeTitle;
        TextView check;
        TextView_Login commont;
        TextView_Login commontTitle;
        TextView_Login distance;
        ImageView distanceIcon;
        TextView_Login distanceTitle;
        TextView_Login goodsInfo;
        TextView_Login goodsInfoTitle;
        TextView_Login userCarTime;
        TextView_Login userCarTimeTitle;

        MyViewHolder() {
        }
    }
}
