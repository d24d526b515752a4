/*
 * Binds order records to list rows that show the invoice number, the formatted total, the order
 * date, a status label and a horizontal strip of product thumbnails. Each row view is built once,
 * and its children are kept in a ViewHolder stored as the view tag. The inner HAdapter reuses the
 * same ViewHolder type to fill the thumbnail strip. Tapping a row passes the order to
 * NormalOrderDetailsModule through a static field and opens the next screen through MousekeTools.
 * setOrders replaces the order list, and role is copied onto each item when its row is bound.
 */
package com.dalrator.sdk.neworder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.BitmapDisplaySize;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsImage;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class NormalOrderAdapter extends BaseAdapter {
    Context context;
    private List showOrders;
    /**
     * Static, so every adapter instance shares one value; a row click clears it through
     * resetInvoiceNumber before the details screen opens.
     */
    public static String invoiceNumber;
    /**
     * Thumbnail size in pixels, taken from the screen width: a 1080 px wide screen gives 1080 * 4
     * / 15 = 288. HAdapter also uses it as the side of each square thumbnail.
     */
    private int goodsIconImgHeight = SpotliveTabBarRootActivity.getScreenWidth() * 4 / 15;
    /**
     * Applied to each row's HorizontalListView, so the strip is exactly one thumbnail tall.
     */
    private LinearLayout.LayoutParams layoutParams;
    /**
     * Stays 1 until setRole is called; getView pushes it onto each item.
     */
    private int role = 1;

    public NormalOrderAdapter(Context context) { // 设置图片宽高的。
        this.context = context;
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, goodsIconImgHeight);
        // Starts empty, so getCount returns 0 until setOrders is called.
        showOrders = new ArrayList();
    }

    final void resetInvoiceNumber() {
        invoiceNumber = null;
    }

    @Override
    public int getCount() {
        return showOrders.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Builds the status label from three codes. A serviceStatus of 30 wins outright. Otherwise
     * shippingStatus 11 is checked before paymentStatus 200 or 220, and a paymentStatus of 211
     * then overrides whatever was chosen. Example: shippingStatus 11 with paymentStatus 211 gives
     * 货到付款, not 配送中. Any other combination gives an empty string.
     */
    private String getOrderStateName(OrderResponseItem order) {
        String str = "";
        int paymentStatus = order.paymentStatus;
        int shippingStatus = order.serviceStatus;
        int logisticsTransportState = order.shippingStatus;
        if (shippingStatus == 30) {
            str = "已完成";
        } else {
            if (logisticsTransportState == 11) {
                str = "配送中";
            } else if (paymentStatus == 200) {
                str = "待付款";
            } else if (paymentStatus == 220) {
                str = "已支付";
            }
            // This is a separate if, not part of the chain above, so it overrides both the
            // delivery label and the payment label.
            if (paymentStatus == 211) {
                str = "货到付款";
            }
        }
        return str;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // First use of this row: inflate the layout, look up its children once and keep them in
        // the tag. Recycled rows go straight to rebinding.
        if (view == null) {
            viewHolder = new ViewHolder();
            // inflate is a static method on View, so calling it through the still-null view
            // reference works.
            view = view.inflate(context, A.Y("R.layout.shop_order_list"), null);
            viewHolder.orderNumber = (TextView_Login) view.findViewById(A.Y("R.id.shop_order_number"));
            viewHolder.orderMoney = (TextView_Login) view.findViewById(A.Y("R.id.shop_order_money"));
            viewHolder.orderTime = (TextView_Login) view.findViewById(A.Y("R.id.shop_order_time"));
            viewHolder.orderStatus = (TextView_Login) view.findViewById(A.Y("R.id.shop_order_status"));
            viewHolder.cancel_order = (AyButton) view.findViewById(A.Y("R.id.shop_order_cancle"));
            viewHolder.orderMoney.setTextColor(Palette.price);
            // Hidden when the row is first built; nothing in getView shows it.
            viewHolder.cancel_order.setVisibility(view.GONE);
            viewHolder.cancel_order.setDefaultView(context);
            viewHolder.horizontalListView = (HorizontalListView) view.findViewById(A.Y("R.id.shop_order_icon_list"));
            viewHolder.horizontalListView.setLayoutParams(layoutParams);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final OrderResponseItem item = (OrderResponseItem) showOrders.get(i);
        item.setRole(role);
        // A new listener is attached on every bind, so it captures the item now at this position
        // and not the item a recycled view showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (AvoidDoubleClick.clickAble()) {
                    resetInvoiceNumber();
                    // The details screen gets the chosen order from this static field, so it is
                    // set before displayNextUi runs.
                    NormalOrderDetailsModule.orderClass = item;
                    MousekeTools.displayNextUi(null, null, 10119, "", null, SpotLiveEngine.userInfo, context);
                    // 进入订单详情页面。
                }
            }
        });
        viewHolder.orderTime.setText(ShopOrder.getStrTime(item.orderDate));
        viewHolder.orderNumber.setText(item.invoiceNumber);
        // The shown price is the ShoppingPeople.RMB prefix followed by totalDue as formatted by
        // getShowDouble.
        viewHolder.orderMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(item.totalDue));
        viewHolder.orderStatus.setText(getOrderStateName(item));
        List currentBoothProductList = item.getCurrentBoothProduct(item.isBuyer());
        // Counts products that have no image. The strip is hidden when there are no products or
        // when every product lacks an image. Example: 3 products with null images gives numImg ==
        // size == 3, and the strip is GONE. With one image the strip stays VISIBLE, and HAdapter
        // collapses the two empty cells.
        int numImg = 0;// 判断是否有图。
        int size = currentBoothProductList.size();
        for (Object o : currentBoothProductList) {
            if (((ResponseProduct) o).product.getProductImg() == null) {
                numImg++;
            }
        }
        if (currentBoothProductList.size() == 0 || numImg == size) {
            viewHolder.horizontalListView.setVisibility(view.GONE);
        } else {
            viewHolder.horizontalListView.setVisibility(view.VISIBLE);
            // Each row holder gets one HAdapter, created and attached the first time it is needed
            // and later given the new list and refreshed. setCurrentGoodsList must come before
            // setAdapter, because HAdapter.getCount reads products.
            if (viewHolder.hAdapter == null) {
                viewHolder.hAdapter = new HAdapter();
                viewHolder.hAdapter.setCurrentGoodsList(currentBoothProductList);
                viewHolder.horizontalListView.setAdapter(viewHolder.hAdapter);
            } else {
                viewHolder.hAdapter.setCurrentGoodsList(currentBoothProductList);
                viewHolder.hAdapter.notifyDataSetChanged();
            }
        }
        return view;
    }

    /**
     * Both adapters use this holder: the row adapter fills every field except siv, and HAdapter
     * uses only siv and hAdapter is unused there.
     */
    class ViewHolder {
        TextView_Login orderNumber;
        TextView_Login orderMoney;
        TextView_Login orderTime;
        TextView_Login orderStatus;
        AyButton cancel_order;
        HorizontalListView horizontalListView;
        SpotliveImageView siv;
        HAdapter hAdapter;
    }

    /**
     * Fills one row's thumbnail strip; each cell is a square with side goodsIconImgHeight.
     */
    class HAdapter extends BaseAdapter {
        List products;
        BitmapDisplaySize displaySize;
        LinearLayout.LayoutParams layoutParams;

        public HAdapter() {
            displaySize = new BitmapDisplaySize();
            displaySize.setHeight(goodsIconImgHeight);
            displaySize.setWidth(goodsIconImgHeight);
            layoutParams = new LinearLayout.LayoutParams(goodsIconImgHeight, goodsIconImgHeight);
            // The same margin is set on all four sides of each thumbnail.
            int pading = (int) MousekeTools.getRightSize(3, 2, 4);
            layoutParams.setMargins(pading, pading, pading, pading);
        }

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (view == null) {
                viewHolder = new ViewHolder();
                view = view.inflate(context, A.Y("R.layout.user_order_list_h_list_item"), null);
                viewHolder.siv = (SpotliveImageView) view.findViewById(A.Y("R.id.user_order_list_h_img"));
                view.setBackgroundColor(Palette.white);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            // A product without an image gets a collapsed cell instead of a placeholder.
            MerchantsImage pimg = ((ResponseProduct) products.get(position)).product.getProductImg();
            if (pimg != null) {
                viewHolder.siv.setLayoutParams(layoutParams);
                viewHolder.siv.setVisibility(view.VISIBLE);
                pimg.showPimgthumb(viewHolder.siv);
            } else {
                viewHolder.siv.setVisibility(view.GONE);
            }
            return view;
        }

        public void setCurrentGoodsList(List list) {
            this.products = list;
        }
    }

    /**
     * Keeps the given list by reference, so insertOrderByCreatTime and later getView calls work on
     * the caller's own list object.
     */
    public void setOrders(List orders) {
        showOrders = orders;
        OrderResponseItem.insertOrderByCreatTime(showOrders, true);
    }

    public void setCurrentTxtSize(int size) {

    }

    /**
     * Takes effect on the next getView, when each bound item receives it.
     */
    public void setRole(int role) {
        this.role = role;
    }
}
