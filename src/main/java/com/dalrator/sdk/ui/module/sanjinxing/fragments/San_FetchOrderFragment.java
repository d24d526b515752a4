/*
 * Shows the current user's orders as a pull-to-refresh list, fetched one page at a time, with a
 * driver-style or passenger-style row depending on which app is running. Refresh and load-more
 * both go through getOrders, which reads the base class's currentState to choose the page. The
 * response is merged into allResponseItems, which keeps every loaded order, and showResponseItems,
 * which is the list the adapter displays. Tapping a row stores that order in the static
 * Sanjinxing_OrderDetailsModule.currentItem and opens the next screen. onCreate must create both
 * lists before the adapter is built, because the adapter is handed showResponseItems.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.base.merchants.BaseFetchOrderListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_OrderDetailsModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.suyun.order.ResponseProduct;
import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class San_FetchOrderFragment extends SanjinxingBaseFragment {
	/**
	 * Caches the child views of one driver row so recycled rows skip findViewById.
	 */
	class DriverViewHolder {
		LinearLayout bottomLayout;
		SpotliveImageView siv;
		TextView date;
		TextView time;
		TextView name;
		TextView start;
		TextView end;
		TextView person_count;
		TextView price;
		View topLine;
	}

	/**
	 * Builds driver rows with the requester's avatar and name, the route, the seat count, the
	 * state and the price; all sizes scale with screen width.
	 */
	class OrderDriverAdapter extends BaseFetchOrderListViewAdapter {

		int imgPad = 0;
		int bottomLayoutPadTop = 0;
		int bottomLayoutPadLeft = 0;
		int padRight = 0;
		int iconSize = 0;
		LinearLayout.LayoutParams iconP;
		LinearLayout.LayoutParams topLineP;
		Drawable start;
		Drawable end;
		boolean showPrice = true;
		String danwei = "座";

		public OrderDriverAdapter(Context context) {
			super(context);
			// Worked example for a 1080-pixel-wide screen: iconSize 216, imgPad 27, top line
			// height 54, left padding 54, top padding 216, and padRight and the pin icon size both
			// 36.
			iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
			iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
			imgPad = iconSize / 8;
			iconP.setMargins(imgPad, imgPad, imgPad, 0);
			topLineP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgPad * 2);
			bottomLayoutPadTop = iconSize;
			bottomLayoutPadLeft = imgPad * 2;
			padRight = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_start"), padRight);
			end = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_end"), padRight);
			// Runs last, so its values replace the field initializers: rows use the danwei suffix
			// set in init and always show the price.
			init();
		}

		private void init() {
			showPrice = true;
			danwei = "人";
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			DriverViewHolder holder = null;
			// Styling, padding and icons are applied only when a row is first inflated; a recycled
			// row keeps them and gets only new data below.
			if (convertView == null) {
				convertView = View.inflate(mContext, A.Y("R.layout.sanjinxing_product_search_item"), null);
				holder = new DriverViewHolder();
				holder.topLine = convertView.findViewById(A.Y("R.id.sjx_p_search_top_line"));
				holder.bottomLayout = (LinearLayout) convertView.findViewById(A.Y("R.id.sjx_p_search_bottom_layout"));
				holder.siv = (SpotliveImageView) convertView.findViewById(A.Y("R.id.sjx_p_search_icon"));
				holder.date = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_date"));
				holder.time = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_time"));
				holder.name = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_name"));
				holder.start = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_start"));
				holder.end = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_end"));
				holder.person_count = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_person_count"));
				holder.price = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_price"));
				holder.date.setTextSize(currentTxtSize);
				holder.time.setTextSize(currentTxtSize - 2);
				holder.name.setTextSize(currentTxtSize - 2);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);
				holder.person_count.setTextSize(currentTxtSize);
				holder.price.setTextSize(currentTxtSize);
				holder.date.setTextColor(Palette.secondText);
				holder.time.setTextColor(Palette.price);
				holder.name.setTextColor(Palette.secondText);
				holder.start.setTextColor(Palette.secondText);
				holder.end.setTextColor(Palette.secondText);
				holder.person_count.setTextColor(Palette.secondText);
				holder.price.setTextColor(Palette.price);
				holder.topLine.setBackgroundColor(Palette.pageBackground);
				holder.topLine.setLayoutParams(topLineP);
				holder.bottomLayout.setPadding(bottomLayoutPadLeft, bottomLayoutPadTop, padRight, imgPad);
				holder.time.setPadding(0, 0, padRight, 0);
				holder.start.setCompoundDrawables(start, null, null, null);
				holder.end.setCompoundDrawables(end, null, null, null);
				holder.siv.setLayoutParams(iconP);
				convertView.setTag(holder);
			} else {
				holder = (DriverViewHolder) convertView.getTag();
			}

			OrderResponseItem item = (OrderResponseItem) getItem(position);
			List<SuyunSingleAddressInfo> addresses = item.getAddresses();
			// The departure time is read from the order options under the key "用车时间"; a missing or
			// empty value hides the date view.
			String dateTime = WuliushijieTools.getOptionsValue(item.options, "用车时间");
			if (dateTime != null && !dateTime.equals("")) {
				holder.date.setVisibility(View.VISIBLE);
				holder.date.setText(dateTime);
			} else {
				holder.date.setVisibility(View.GONE);
			}
			// Only a list of exactly two addresses is shown, index 0 as start and index 1 as end;
			// null, one, or three or more addresses hide both views.
			if (addresses != null && addresses.size() == 2) {
				holder.start.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				holder.start.setText(addresses.get(0).lastname);
				holder.end.setText(addresses.get(1).lastname);
			} else {
				holder.start.setVisibility(View.GONE);
				holder.end.setVisibility(View.GONE);
			}
			holder.time.setText(SanjinxingTools.getOrderStateName(item));
			// If building the price text throws, the price view is hidden rather than left with
			// stale text from a recycled row.
			try {
				String price = ShoppingPeople.RMB + (item.totalDue + "");
				holder.price.setText(price);
				if (showPrice) {
					holder.price.setVisibility(View.VISIBLE);
				} else {
					holder.price.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				holder.price.setVisibility(View.GONE);
			}

			UserInfo showUserInOrderDetailsOfSanjinxing = item.getShowUserInOrderDetailsOfSanjinxing();

			// The avatar is set even when the user is null; the name is set only when a user
			// exists.
			UserInfo.showPersonImg(showUserInOrderDetailsOfSanjinxing, holder.siv);
			if (showUserInOrderDetailsOfSanjinxing != null) {
				String name = showUserInOrderDetailsOfSanjinxing.getShowName();
				holder.name.setText(name);
			}

			List<ResponseProduct> products = item.products;
			if (products != null && products.size() > 0) {
				ResponseProduct product = products.get(0);
				try {
					// If productOrder is null the dereference throws and the catch hides the
					// count; the (int) cast drops any fraction before the danwei suffix is added.
					int peopleCount = (int) product.productOrder.quantity;
					holder.person_count.setText(peopleCount + danwei);
					holder.person_count.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					holder.person_count.setVisibility(View.GONE);
				}
			}
			// A new listener is attached on every bind, so a recycled view opens the order at its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// AvoidDoubleClick guards against opening the details screen twice from a
					// quick double tap.
					if (AvoidDoubleClick.clickAble()) {
						final OrderResponseItem currentItem = (OrderResponseItem) getItem(position);
						// The order is stored in the static field before the navigation call, so
						// it is already in place when displayNextUi runs.
						Sanjinxing_OrderDetailsModule.currentItem = currentItem;
						MousekeTools.displayNextUi(null, null, 10124, "", null, SpotLiveEngine.userInfo, getActivity());
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Builds passenger rows with time, route, state and price, with no avatar or seat count.
	 */
	class OrderPersonAdapter extends BaseFetchOrderListViewAdapter {

		private Drawable start_d;
		private Drawable end_d;

		public OrderPersonAdapter(Context context) {
			super(context);
			// The pin icons are sized to one thirtieth of the screen width, e.g. 36 pixels on a
			// 1080-pixel screen.
			int size = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start_d = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_start"), size);
			end_d = MousekeTools.setDrawableSize(context, A.Y("R.drawable.sjx_location_end"), size);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, A.Y("R.layout.sanjinxing_order_item"), null);
				holder.time = (TextView) convertView.findViewById(A.Y("R.id.sjx_order_item_start_time"));
				holder.order_state = (TextView) convertView.findViewById(A.Y("R.id.sjx_order_item_order_state"));
				holder.start = (TextView) convertView.findViewById(A.Y("R.id.sjx_order_item_start"));
				holder.end = (TextView) convertView.findViewById(A.Y("R.id.sjx_order_item_end"));
				holder.price = (TextView) convertView.findViewById(A.Y("R.id.sjx_order_item_price"));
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
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderResponseItem item = (OrderResponseItem) getItem(position);
			List<SuyunSingleAddressInfo> addresses = item.getAddresses();
			String dateTime = WuliushijieTools.getOptionsValue(item.options, "用车时间");
			if (dateTime != null && !dateTime.equals("")) {
				holder.time.setVisibility(View.VISIBLE);
				holder.time.setText(dateTime);
			} else {
				// As in the driver rows, an empty departure time hides the time view here.
				holder.time.setVisibility(View.GONE);
			}
			if (addresses != null && addresses.size() == 2) {
				holder.start.setVisibility(View.VISIBLE);
				holder.end.setVisibility(View.VISIBLE);
				holder.start.setText(addresses.get(0).lastname);
				holder.end.setText(addresses.get(1).lastname);
			} else {
				holder.start.setVisibility(View.GONE);
				holder.end.setVisibility(View.GONE);
			}
			// Unlike the driver rows, the price is neither guarded by a catch nor ever hidden
			// here.
			String price = ShoppingPeople.RMB + (item.totalDue + "");
			holder.price.setText(price);
			holder.order_state.setText(SanjinxingTools.getOrderStateName(item));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Rows open only in the Sanjinxing app; this adapter has no double-click
					// guard.
					if (CurrentApp.currentAppIsSanjinxing()) {
						final OrderResponseItem currentItem = (OrderResponseItem) getItem(position);
						Sanjinxing_OrderDetailsModule.currentItem = currentItem;
						MousekeTools.displayNextUi(null, null, 10124, "", null, SpotLiveEngine.userInfo, getActivity());
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches the child views of one passenger row.
	 */
	class ViewHolder {
		TextView time;
		TextView order_state;
		TextView start;
		TextView end;
		TextView price;
	}

	private BaseFetchOrderListViewAdapter myOrderAdapter;
	/**
	 * Every order loaded since the last refresh, in page order.
	 */
	private List allResponseItems;
	/**
	 * The list the adapter shows; notifySuccessResult rebuilds it from allResponseItems.
	 */
	private List showResponseItems;

	/**
	 * Ends the refresh or load-more animation that matches currentState: 1 is a refresh and 2 is a
	 * load-more. A null view does nothing.
	 */
	final void afterOperationList(PullToRefreshLayout view) {
		if (view != null) {
			switch (currentState) {
			case 1:
				view.refreshFinish(0);
				break;
			case 2:
				view.loadmoreFinish(0);
				break;
			default:
				break;
			}
		}
	}

	private void checkForums() {
		// A null or empty list shows the no-data layout with the "暂无订单" message.
		if (showResponseItems == null || showResponseItems.size() <= 0) {
			showNodataLayout("暂无订单");
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * Gives firstPage for a refresh and nextPage for a load-more; any other state requests page 0.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case 1:
			currentPage = firstPage;
			break;
		case 2:
			currentPage = nextPage;
			break;
		default:
			break;
		}
		return currentPage;
	}

	private void init() {
		showResponseItems = new ArrayList();
		allResponseItems = new ArrayList();
	}

	/**
	 * The driver app is checked first; the Sanjinxing app gets the passenger adapter.
	 */
	private void initOrderAdapter() {
		if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			myOrderAdapter = new OrderDriverAdapter(getActivity());
		} else if (CurrentApp.currentAppIsSanjinxing()) {
			myOrderAdapter = new OrderPersonAdapter(getActivity());
		}
		// The adapter receives the list object itself, so this call needs init to have run first.
		myOrderAdapter.setOrders(showResponseItems);
		pullableListView.setAdapter(myOrderAdapter);
	}

	private boolean isBuyer() {
		// Any app other than the driver app counts as a buyer in the request body.
		return !CurrentApp.currentAppIsSanjinxing_Driver();
	}

	private void notifyAdapter() {
		// Hands the list over again before notifying, so the adapter reads the current contents.
		myOrderAdapter.setOrders(showResponseItems);
		myOrderAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps the loaded lists as they are and redraws. The no-data layout appears only if nothing
	 * was loaded before.
	 */
	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	final void notifySuccessResult(String response) {
		List<OrderResponseItem> responseOrders = OrderResponseItem.getResponseOrders(response);
		switch (currentState) {
		// A refresh replaces both lists with this page. Example: if firstPage is 1, nextPage
		// becomes 2 after the refresh.
		case 1:
			allResponseItems.clear();
			showResponseItems.clear();

			for (OrderResponseItem item : responseOrders) {
				showResponseItems.add(item);
				allResponseItems.add(item);
			}

			nextPage = firstPage + 1;
			break;
		// A load-more appends to allResponseItems. nextPage advances and the shown list is rebuilt
		// only when the page is not empty, so an empty page leaves the next request on the same
		// page.
		case 2:
			for (OrderResponseItem item : responseOrders) {
				allResponseItems.add(item);
			}

			if (responseOrders.size() > 0) {
				nextPage++;
				showResponseItems.clear();
				for (OrderResponseItem item : (List<OrderResponseItem>) allResponseItems) {
					showResponseItems.add(item);
				}
			}
			break;
		default:
			break;
		}
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	public void getOrders(boolean dialogIgnore, final PullToRefreshLayout layout) {
		// The flag is cleared before the request and again on success, so it is false both while
		// the request runs and after it succeeds.
		SuyunOrderListModule.Just_submit_an_order = false;
		// There are two request paths. One uses a SuyunOperationOrderTask with "tasks" and the
		// page number. The other posts a JSON body built from the buyer flag and the page number
		// to the new-orders URL.
		if (WuliushijieTools.isSijiOnWuliushijie()) {
			SuyunOperationOrderTask task = new SuyunOperationOrderTask(getActivity(), null, "tasks", null, getCurrentPage());
			task.hideDialog(dialogIgnore);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(response);
					// Runs after notifySuccessResult so the list is updated before the pull
					// animation ends.
					afterOperationList(layout);
				}

				@Override
				public void onFailed(String response) {
					notifyFailedResult();
					afterOperationList(layout);
				}
			});
			task.execute();
		} else {
			Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
			task.setRequestUrl(DalratorConfSetting.CR_Get_New_Orders, TaskJsonBody.makeLazyBossOrderJson(isBuyer(), getCurrentPage(), 0));
			task.hideDialog(dialogIgnore);
			task.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					SuyunOrderListModule.Just_submit_an_order = false;
					notifySuccessResult(response);
					afterOperationList(layout);
				}

				@Override
				public void onFailed(String response) {
					notifyFailedResult();
					afterOperationList(layout);
				}
			});
			// The key is the current time in milliseconds plus "fetchorder", so each call gets a
			// different key.
			task.executeFirst(System.currentTimeMillis() + "fetchorder");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must come first: initOrderAdapter hands showResponseItems to the adapter.
		init();
		initOrderAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (myOrderAdapter != null) {
			// Redraws rows already loaded when the view is rebuilt, before the base class builds
			// the view.
			myOrderAdapter.notifyDataSetChanged();
		}
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void sendLoadMoreRequest(Boolean dialogIgnore, PullToRefreshLayout layout) {
		// Load-more and refresh send the same request; the base class's currentState decides the
		// page and how the result is merged.
		getOrders(dialogIgnore, layout);
	}

	@Override
	public void sendRefreshRequest(Boolean dialogIgnore, PullToRefreshLayout layout) {
		getOrders(dialogIgnore, layout);
	}

	/**
	 * After the base class updates the page, existing rows are redrawn if the adapter exists.
	 */
	public void updateUiView() {
		super.updateUiView();
		if (myOrderAdapter != null) {
			myOrderAdapter.notifyDataSetChanged();
		}
	}
}
