/*
 * Shows a list of orders, one row per order with its invoice number, time, total, a state label
 * and an optional horizontal strip of custom product images. The owning list module hands in its
 * list through setOrders, which passes it to OrderResponseItem.insertOrderByCreatTime. getView
 * reuses rows through a ViewHolder kept in each row's tag. Tapping a row stores that order in the
 * static SapeOrderDetailsModule.orderClass before asking MousekeTools to show the next screen, so
 * the field is set before that screen is requested.
 */
package com.dalrator.sdk.ui.module.sape;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.TextView_Login;
import com.dalrator.sdk.ui.view.adapter.HAdapter;
import com.dalrator.sdk.ui.view.hlistview.HorizontalListView;

import java.util.ArrayList;
import java.util.List;

public class SapeOrderAdapter extends BaseAdapter {
  Context context;
  private LinearLayout.LayoutParams layoutParams;
  /**
   * The image strip's height is 4/15 of the screen width, e.g. 1080 px gives 1080 * 4 / 15 = 288
   * px; multiplying first keeps integer division to a single rounding.
   */
  private int goodsIconImgHeight = SpotliveTabBarRootActivity.getScreenWidth() * 4 / 15;
  /**
   * Raw list of OrderResponseItem objects that getView casts back; setOrders replaces it with the
   * caller's list rather than a copy, so the module and the adapter share one list object.
   */
  private List showOrders;

  public SapeOrderAdapter(Context context) {
    super();
    this.context = context;
    layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, goodsIconImgHeight);
    showOrders = new ArrayList();
  }
    /*
     * 支付状态: 200 已计算订单总费用, 220 已支付
     * 服务状态: 30 完成
     * 制作状态: 10 制作中, 11 制作完成
     */

  private String getOrderStateName(OrderResponseItem orderItem) {

    String orderStateName = "";

    int paySimpleStatus = orderItem.paymentStatus;
    int serviceStatus = orderItem.serviceStatus;
    int shippingStatus = orderItem.shippingStatus;

    // The checks run in priority order: service completion beats production state, which beats
    // payment state, and an order matching none gets an empty label; e.g. serviceStatus 30 with
    // paymentStatus 220 shows 已完成, not 已支付.
    if (serviceStatus == 30) {
      orderStateName = "已完成";// 完成状态的
    } else if (shippingStatus == 10) {
      orderStateName = "制作中";// 制作中的
    } else if (shippingStatus == 11) {
      orderStateName = "制作完成";// 制作完成的
    } else if (paySimpleStatus == 200) {
      // For an order whose total has been computed, a partial payment shows as prepaid; otherwise
      // it shows as awaiting payment.
      orderStateName = orderItem.hasPayPart() ? "已预付" : (orderItem.payNone() ? "待付款"
          : "待付款");
    } else if (paySimpleStatus == 220) {
      orderStateName = "已支付";
    }

    return orderStateName;
  }

  @Override
  public int getCount() {
    return showOrders.size();
  }

  @Override
  public Object getItem(int position) {
    return showOrders.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder;
    // Views are inflated and looked up only for new rows; recycled rows get their holder back from
    // the tag, so every per-order value below must be set on each call.
    if (convertView == null) {
      holder = new ViewHolder();
      convertView = View.inflate(context, A.Y("R.layout.shop_order_list"), null);
      holder.orderNumber = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_number"));
      holder.orderMoney = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_money"));
      holder.orderTime = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_time"));
      holder.orderStatus = (TextView_Login) convertView.findViewById(A.Y("R.id.shop_order_status"));
      holder.cancel_order = (AyButton) convertView.findViewById(A.Y("R.id.shop_order_cancle"));
      holder.orderStatus_title = (TextView_Login) convertView
          .findViewById(A.Y("R.id.shop_order_status_title"));
      holder.orderStatus.setTextColor(Palette.price);
      holder.orderMoney.setTextColor(Palette.price);
      // The cancel button is hidden when the row is created, and nothing in this adapter shows it
      // again.
      holder.cancel_order.setVisibility(View.GONE);
      holder.cancel_order.setDefaultView(context);
      holder.horizontalListView = (HorizontalListView) convertView
          .findViewById(A.Y("R.id.shop_order_icon_list"));
      holder.horizontalListView.setLayoutParams(layoutParams);

      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }

    final OrderResponseItem item = (OrderResponseItem) showOrders.get(position);

    // The listener is replaced on every bind so that it captures this position's order and not the
    // one a recycled row last showed.
    convertView.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (!AvoidDoubleClick.clickAble())
          return;
        SapeOrderDetailsModule.orderClass = item;
        MousekeTools.displayNextUi(null, null, 10111, "", null,
            SpotLiveEngine.userInfo, context);
      }
    });

    holder.orderTime.setText(ShopOrder.getStrTime(item.orderDate));
    holder.orderNumber.setText(item.invoiceNumber);
    holder.orderMoney.setText(ShoppingPeople.RMB + MousekeTools.getShowDouble(item.totalDue));
    holder.orderStatus.setText(getOrderStateName(item));
    AyLog.d("TotalDue",
        "没有totalDue" + item.totalDue);
    // 设置对应的图片
    try {
      // Any exception here, for example from get(0) on an empty product list, is caught below and
      // hides the image strip instead of breaking the row.
      List<ResponseProduct> tempProduct = item.getCurrentBoothProduct(item.isBuyer());
      List<String> customImg = tempProduct.get(0).customImgs;
      if (customImg == null || customImg.size() == 0) {
        convertView.findViewById(A.Y("R.id.shop_order_icon_list_layout")).setVisibility(View.GONE);
      } else {
        convertView.findViewById(A.Y("R.id.shop_order_icon_list_layout")).setVisibility(View.VISIBLE);
        // Each holder creates its HAdapter once; after that a recycled row only swaps the image
        // list and notifies it, keeping the adapter already set on its HorizontalListView.
        if (holder.hAdapter == null) {

          holder.hAdapter = new HAdapter();
          holder.hAdapter.setImgList(customImg);
          holder.horizontalListView.setAdapter(holder.hAdapter);

        } else {
          holder.hAdapter.setImgList(customImg);
          holder.hAdapter.notifyDataSetChanged();
        }
      }
    } catch (Exception e) {
      convertView.findViewById(A.Y("R.id.shop_order_icon_list_layout")).setVisibility(View.GONE);
    }

    return convertView;
  }

  /* 装进去的就是API请求下来的数据 */
  public void setOrders(List orders) {
    // Only the reference is kept, so the caller must call notifyDataSetChanged for the ListView to
    // redraw.
    this.showOrders = orders;
    OrderResponseItem.insertOrderByCreatTime(showOrders, true);
  }

  class ViewHolder {
    TextView_Login orderNumber;
    TextView_Login orderTime;
    TextView_Login orderMoney;
    AyButton cancel_order;
    TextView_Login orderStatus;
    TextView_Login orderStatus_title;
    HAdapter hAdapter;
    HorizontalListView horizontalListView;
  }

}
