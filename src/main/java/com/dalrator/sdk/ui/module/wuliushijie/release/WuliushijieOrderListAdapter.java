/*
 * Fills the order rows from OrderResponseItem: the joined route, the name of the first product,
 * the total due in the bid colour, and the order date.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.ShopOrder;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

/**
 * The rows of a shipper's orders or a driver's tasks: the route, the goods, the freight and the
 * order's time.
 */
public class WuliushijieOrderListAdapter extends BaseFetchOrderListViewAdapter {

	public WuliushijieOrderListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its inflated layout, and every field below is set again, so no old
		// text stays behind.
		if (convertView == null)
			convertView = View.inflate(mContext, A.Y("R.layout.wuliushijie_order_item"), null);
		OrderResponseItem order = (OrderResponseItem) getItem(position);
		StringBuilder route = new StringBuilder();
		for (SuyunSingleAddressInfo place : order.getAddresses())
			route.append(route.length() > 0 ? " → " : "").append(place.city).append(place.district).append(place.street);
		// Only the first product is named. The text is empty when there are no products or the
		// first one has no product object.
		String goods = order.products.isEmpty() || order.products.get(0).product == null ? "" : order.products.get(0).product.getName();
		((TextView) convertView.findViewById(A.Y("R.id.wlsj_order_item_route"))).setText(route);
		((TextView) convertView.findViewById(A.Y("R.id.wlsj_order_item_goods"))).setText(goods);
		TextView price = (TextView) convertView.findViewById(A.Y("R.id.wlsj_order_item_price"));
		price.setText("¥" + order.totalDue);
		price.setTextColor(Palette.bid);
		((TextView) convertView.findViewById(A.Y("R.id.wlsj_order_item_time"))).setText(ShopOrder.getStrTime(order.orderDate));
		return convertView;
	}
}
