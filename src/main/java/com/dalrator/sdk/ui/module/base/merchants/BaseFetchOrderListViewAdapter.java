/*
 * Holds a list of order items for a list view and keeps them ordered by their numeric orderDate,
 * largest first. getView returns null, so subclasses must render the rows.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;

import java.util.ArrayList;
import java.util.List;

public class BaseFetchOrderListViewAdapter extends BaseAdapter {

	public Context mContext;

	public BaseFetchOrderListViewAdapter(Context mContext) {
		super();
		this.mContext = mContext;
		orders = new ArrayList();
	}

	private List orders;

	public void set(int location, OrderResponseItem object) {
		orders.set(location, object);
	}

	/**
	 * Keeps the caller's list itself rather than a copy, so sorting reorders that list in place.
	 */
	public void setOrders(List orders, boolean sort) {
		this.orders = orders;
		if (sort)
			insertSort(true);
	}

	public void setOrders(List orders) {
		this.orders = orders;
		insertSort(true);
	}

	/**
	 * Insertion sort that stops at the first pair already in order, so equal dates keep their
	 * order. Dates 3,5,4 descending: 5 moves ahead of 3, giving 5,3,4, then 4 moves ahead of 3 but
	 * not 5, giving 5,4,3.
	 */
	private void insertSort(boolean descending) {
		int j;
		int length = orders.size();
		if (length < 2)
			return;
		for (int i = 1; i < length; i++) {
			for (j = i; j > 0; j--) {
				OrderResponseItem order_i = (OrderResponseItem) this.orders
						.get(j);
				OrderResponseItem order_j = (OrderResponseItem) this.orders
						.get(j - 1);
				// Integer.parseInt throws NumberFormatException if a date is not a decimal number
				// within int range.
				int order_i_date = Integer.parseInt(order_i.orderDate);
				int order_j_date = Integer.parseInt(order_j.orderDate);
				boolean compared = false;
				if (descending)
					compared = order_i_date > order_j_date;
				else
					compared = order_i_date < order_j_date;

				if (compared) {
					OrderResponseItem temp = (OrderResponseItem) this.orders
							.get(j);
					this.orders.set(j, this.orders.get(j - 1));
					this.orders.set(j - 1, temp);
				} else
					break;
			}
		}
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

}
