/*
 * Shows the current user's orders as a list in the Sanjinxing app. setAndStart configures the base
 * module, installs MyOrderAdapter and then either shows the login screen or loads the orders. The
 * adapter fills each row from an OrderResponseItem: the use time, the start and end addresses, the
 * price and a state name from SanjinxingTools.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import java.util.List;

public class SanjinxingFetchOrderModule extends BaseFetchOrderListViewModule {

	public SanjinxingFetchOrderModule(Context context) {
		super(context);
	}

	MyOrderAdapter orderAdapter;

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// Runs before super.setAndStart, so the flag is already set while the base module starts.
		setOrderIsWho(CurrentApp.currentAppIsSanjinxing());
		super.setAndStart(ayTransaction);
		orderAdapter = new MyOrderAdapter(context);
		setFetchOrderListAdapter(orderAdapter);
		// When a login is needed, no orders are fetched here, and the shared static
		// UserInfoModule.isLogining flag is raised to record that a login is under way.
		if (DalratorLoginAdapter.needLogin(ayTransaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getOrders(false, null);
		}

	}

	/**
	 * Holds one row's text views and is stored as the row's tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView time;
		TextView order_state;
		TextView start;
		TextView end;
		TextView price;
	}

	class MyOrderAdapter extends BaseFetchOrderListViewAdapter {
		private Drawable start_d;
		private Drawable end_d;

		public MyOrderAdapter(Context context) {
			super(context);
			// The icon width is one thirtieth of the screen width: a 1080 px screen gives 36 px.
			// Both drawables are built once per adapter and shared by every row.
			int drawable_w = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start_d = MousekeTools.setDrawableSize(context, A
					.Y("R.drawable.sjx_location_start"), drawable_w);
			end_d = MousekeTools.setDrawableSize(context, A
					.Y("R.drawable.sjx_location_end"), drawable_w);
		}

		public View getView(int position, View view, ViewGroup arg2) {
			ViewHolder holder;
			// Inflation, sizing, colours and icons happen only for a new row. A recycled row keeps
			// them, and only its text and visibility are reset below. View.inflate is static, so
			// calling it through the null view reference works.
			if (view == null) {
				holder = new ViewHolder();
				view = view.inflate(mContext, A
						.Y("R.layout.sanjinxing_order_item"), null);

				holder.time = (TextView) view.findViewById(A
						.Y("R.id.sjx_order_item_start_time"));
				holder.order_state = (TextView) view.findViewById(A
						.Y("R.id.sjx_order_item_order_state"));
				holder.start = (TextView) view.findViewById(A
						.Y("R.id.sjx_order_item_start"));
				holder.end = (TextView) view.findViewById(A
						.Y("R.id.sjx_order_item_end"));
				holder.price = (TextView) view.findViewById(A
						.Y("R.id.sjx_order_item_price"));

				holder.time.setTextSize(currentTxtSize);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.order_state.setTextSize(currentTxtSize);
				holder.price.setTextSize(currentTxtSize);

				holder.time.setTextColor(Palette.secondText);
				holder.start.setTextColor(Palette.secondText);
				holder.end.setTextColor(Palette.secondText);

				holder.order_state.setTextColor(Palette.price);
				holder.price.setTextColor(Palette.price);

				holder.start.setCompoundDrawables(start_d, null, null, null);
				holder.end.setCompoundDrawables(end_d, null, null, null);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			OrderResponseItem item = (OrderResponseItem) getItem(position);
			List<SuyunSingleAddressInfo> addrs = item.getAddresses();

			// The use time comes from the order's options under this key. The row hides the time
			// when the value is null or empty.
			String yyTime = WuliushijieTools.getOptionsValue(item.options,
					"用车时间");
			if (yyTime == null || yyTime.equals("")) {
				holder.time.setVisibility(View.GONE);
			} else {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(yyTime);
			}

			// The route appears only when there are exactly two addresses: the first is the start
			// and the second is the end. With one or three addresses, both lines are hidden.
			if (addrs == null || addrs.size() != 2) {
				holder.start.setVisibility(View.GONE);
				holder.end.setVisibility(View.GONE);
			} else {
				holder.start.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				holder.start.setText(addrs.get(0).lastname);
				holder.end.setText(addrs.get(1).lastname);
			}

			// The currency prefix is joined to totalDue as plain string concatenation, with no
			// number formatting.
			String price = ShoppingPeople.RMB + item.totalDue;
			holder.price.setText(price);

			holder.order_state.setText(SanjinxingTools
					.getOrderStateName(item));
			return view;
		}
	}

}
