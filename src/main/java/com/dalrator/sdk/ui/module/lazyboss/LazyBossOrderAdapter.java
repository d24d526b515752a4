/*
 * Binds each order row: its number, time, amount with a currency prefix, a status label and a
 * strip of product thumbnails. Tapping a row opens one of two detail screens. getOrderStateName
 * builds the status label by checking the order, service, shipping and payment codes in a fixed
 * order, and some branches depend on which app build is running. The inner HAdapter fills the
 * thumbnail strip from the order's product list. ViewHolder caches the row views so recycled rows
 * skip the lookups. A tap hands the order to the detail screen through a static field before
 * navigating.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.neworder.NormalOrderDetailsModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.List;

public class LazyBossOrderAdapter extends BaseFetchOrderListViewAdapter {

    /**
     * Thumbnail side length is 4/15 of the screen width, in integer math. For a 1080-pixel-wide
     * screen, 1080*4 = 4320, and 4320/15 = 288.
     */
    private int goodsIconImgHeight = (SpotliveTabBarRootActivity.getScreenWidth()) * 4 / 15;

    /**
     * A single LayoutParams object is shared by every row's thumbnail strip and fixes the strip's
     * height to the thumbnail size.
     */
    private LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, goodsIconImgHeight);

    public LazyBossOrderAdapter(Context mContext) {
        super(mContext);
    }

    /**
     * The role is written onto every item each time it is bound. It is 1 until setRole is called,
     * and a new value only reaches rows bound after that.
     */
    private int role = 1;

    public void setRole(int role) {
        this.role = role;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Views are inflated and looked up only for a new row; a recycled row gets its holder back
        // from the tag. The colors and the hidden cancel button are set once here and then kept
        // across reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, A.Y("R.layout.shop_order_list"), null);
            viewHolder.orderNumber = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_number"));
            viewHolder.orderMoney = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_money"));
            viewHolder.orderTime = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_time"));
            viewHolder.orderStatus = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_status"));
            viewHolder.cancel_order = (AyButton) convertView.findViewById(A.Y("R.id.shop_order_cancle"));
            viewHolder.orderStatus_title = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_status_title"));
            viewHolder.orderStatus.setTextColor(Palette.price);
            viewHolder.orderMoney.setTextColor(Palette.price);
            viewHolder.cancel_order.setDefaultView(mContext);
            viewHolder.cancel_order.setVisibility(android.view.View.GONE);
            viewHolder.horizontalListView = (HorizontalListView) convertView.findViewById(A.Y("R.id.shop_order_icon_list"));
            viewHolder.horizontalListView.setLayoutParams(layoutParams);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        final OrderResponseItem item = (OrderResponseItem) getItem(position);
        item.setRole(role);
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if(AvoidDoubleClick.clickAble()){
                	// invoiceNumber is cleared before the details open, so the details screen
                	// starts with it unset.
                	resetInvoiceNumber();
                    if(CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth() || CurrentApp.currentAppIsLanzhuanggui_logistics()){
                        // The item goes into the details module's static orderClass before
                        // displayNextUi, and that screen reads it from there. The three app checks
                        // choose the lazyboss details screen; any other build gets the normal one.
                        LazyBossOrderDetailsModule.orderClass = item;
                        MousekeTools.displayNextUi(null, null, 10109, "", null,
                                SpotLiveEngine.userInfo, mContext);
                    }else{
                        NormalOrderDetailsModule.orderClass = item;
                        MousekeTools.displayNextUi(null, null, 10069, "", null,
                                SpotLiveEngine.userInfo, mContext);
                    }
                }
            }
        });
        viewHolder.orderTime.setText(ShopOrder.getStrTime(item.orderDate));
        viewHolder.orderNumber.setText(item.invoiceNumber);
        viewHolder.orderMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(item.totalDue));
        String orderStateName = getOrderStateName(item);
        viewHolder.orderStatus.setText(orderStateName);
        // Which product list is used depends on whether the item is a buyer order. If it is null
        // or empty, the thumbnail strip is hidden.
        List currentBoothProduct = item.getCurrentBoothProduct(item.isBuyer());
        if (currentBoothProduct == null || currentBoothProduct.size() == 0) {
            viewHolder.horizontalListView.setVisibility(android.view.View.GONE);
        } else {
            viewHolder.horizontalListView.setVisibility(View.VISIBLE);
            // A recycled row keeps its HAdapter, so that adapter only gets the new list and a
            // notifyDataSetChanged instead of being rebuilt.
            if (viewHolder.hAdapter == null) {
                viewHolder.hAdapter = new HAdapter();
                viewHolder.hAdapter.setCurrentGoodsList(currentBoothProduct);
                viewHolder.horizontalListView.setAdapter(viewHolder.hAdapter);
            } else {
                viewHolder.hAdapter.setCurrentGoodsList(currentBoothProduct);
                viewHolder.hAdapter.notifyDataSetChanged();
            }
        }
        return convertView;
    }

    /**
     * Maps status codes to a label. The checks run in priority order: orderStatus 4 first, then
     * whether serviceStatus is 30, then shipping, then payment. Any combination that no branch
     * matches returns an empty string, for example serviceStatus 0, shippingStatus 0, payStatus
     * 201.
     */
    private String getOrderStateName(OrderResponseItem currentOrder) {
        int payStatus = currentOrder.paymentStatus;
        int serviceStatus = currentOrder.serviceStatus;
        int shippingStatus = currentOrder.shippingStatus;
        String tempOrderStateName = "";
        if (currentOrder.orderStatus == 4) {
            tempOrderStateName = "已取消";
        } else {
            // Example: orderStatus 1, serviceStatus 0, shippingStatus 11 gives the shipping-11
            // label. payStatus is read only when shippingStatus is neither 10 nor 11.
            if (serviceStatus != 30) {
                if (shippingStatus == 10) {
                    tempOrderStateName = "发货中";
                } else if (shippingStatus == 11) {
                    tempOrderStateName = "送货中";
                } else {
                    if (payStatus == 200) {
                        tempOrderStateName = "待付款";
                    } else if (payStatus == 220) {
                        tempOrderStateName = "已支付";
                    } else if (payStatus == 211){
                    	tempOrderStateName = "货到付款";
                    }
                }
            } else {
                // When serviceStatus is 30, these two app checks label shippingStatus 14, 20, 21
                // and 23. Any other shipping value leaves the label empty.
                if (CurrentApp.currentAppIsLanzhuanggui() || CurrentApp.currentAppIsLanzhuanggui_booth()) {
                    if(shippingStatus == 14){
                        tempOrderStateName = "已完成";
                    } else if (shippingStatus == 20) {
                        tempOrderStateName = "申请退货中";
                    } else if (shippingStatus == 21) {
                        tempOrderStateName = "已同意退货";
                    } else if (shippingStatus == 23) {
                        tempOrderStateName = "退货完成";
                    }
                }else if(CurrentApp.currentAppIsLanzhuanggui_logistics()){
                    if(shippingStatus == 14){
                    	// The logistics build splits shippingStatus 14 by payment. Payment 211
                    	// gets a label only when cashTraded is 100 and stays empty otherwise.
                    	// Payment 213 has its own label, and any other payment gets the completed
                    	// label.
                    	if(payStatus == 211){
                    		if(currentOrder.cashTraded == 100){
                    			tempOrderStateName = "未收款";
                    		}
                    	}else if(payStatus == 213){
                            tempOrderStateName = "已收款";
                    	}else{
                            tempOrderStateName = "已完成";
                    	}
                    }else if (shippingStatus == 20) {
                        tempOrderStateName = "申请退货中";
                    } else if (shippingStatus == 21) {
                        tempOrderStateName = "已同意退货";
                    } else if (shippingStatus == 23) {
                        tempOrderStateName = "退货完成";
                    }
                }else{
                    // Any other app build shows the completed label whenever serviceStatus is 30,
                    // whatever the shipping and payment codes are.
                    tempOrderStateName = "已完成";
                }
            }
        }
        return tempOrderStateName;
    }

    /**
     * Fills the thumbnail strip. Every cell is a goodsIconImgHeight square with equal margins
     * taken from getRightSize. setCurrentGoodsList must run before the adapter is attached,
     * because getCount reads the list directly.
     */
    class HAdapter extends BaseAdapter {

        BitmapDisplaySize displaySize = new BitmapDisplaySize();
        LinearLayout.LayoutParams layoutParams;

        public HAdapter() {
            super();
            displaySize.setHeight(goodsIconImgHeight);
            displaySize.setWidth(goodsIconImgHeight);
            layoutParams = new LinearLayout.LayoutParams(goodsIconImgHeight, goodsIconImgHeight);
            int rightSize = (int) MousekeTools.getRightSize(3, 2, 4);
            layoutParams.setMargins(rightSize, rightSize, rightSize, rightSize);
        }

        /**
         * getView casts every entry to ResponseProduct, so the list must hold only that type.
         */
        List products;

        public void setCurrentGoodsList(List products) {
            this.products = products;
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = View.inflate(mContext, A.Y("R.layout.user_order_list_h_list_item"), null);
                viewHolder.siv = (SpotliveImageView) convertView.findViewById(A.Y("R.id.user_order_list_h_img"));
                viewHolder.siv.setLayoutParams(layoutParams);
                convertView.setBackgroundColor(Palette.white);
                convertView.setTag(viewHolder);
            } else
                viewHolder = (ViewHolder) convertView.getTag();
            // When getProductImg returns null, nothing is loaded into the image view.
            final MerchantsImage productImg = ((ResponseProduct) products.get(position)).product.getProductImg();
            if (productImg != null) {
                productImg.showPimgthumb(viewHolder.siv);
            }
            return convertView;
        }

    }

    /**
     * One holder type serves both adapters: the order-row fields are used by the outer adapter,
     * and siv by the thumbnail cells. hAdapter stays with its row through recycling.
     */
    class ViewHolder {
        TextView_Login orderNumber, orderMoney, orderTime, orderStatus, orderStatus_title;
        AyButton cancel_order;
        SpotliveImageView siv;
        HorizontalListView horizontalListView;
        LazyBossOrderAdapter.HAdapter hAdapter;
    }

    /**
     * The field is static, so one value is shared by all adapter instances. Every accepted row tap
     * clears it through resetInvoiceNumber.
     */
    public static String invoiceNumber;
    final void resetInvoiceNumber() {
    	invoiceNumber = null;
    }
    
}
