/*
 * Loads the signed-in user's products page by page from a server endpoint and shows each one as a
 * row with a time and optional start and end places. The base class's pull gestures and visibility
 * hint set currentState and call the two request methods, and both go through getUserAssets. A
 * successful response is parsed and merged into allProducts and showProducts: a refresh replaces
 * them and a load-more appends to them. The adapter is then pointed at showProducts, the no-data
 * message is updated, and the pull indicator is finished. Tapping a row stores that product in a
 * static field before the next screen opens.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseUserAssetListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.sanjinxing.Sanjinxing_BuyerBidsModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class San_UserAssetFragment extends SanjinxingBaseFragment {

	private MyAdapter myAdapter;

	private List<MerchantsProduct> showProducts;
	private List<MerchantsProduct> allProducts;

	/**
	 * Ends a load cycle by updating the no-data message from showProducts and then stopping the
	 * refresh or load-more indicator that matches currentState, but only when a pull layout is
	 * given. The response paths call it first with null and then with the layout, so the indicator
	 * is finished once.
	 */
	final void afterOperationList(PullToRefreshLayout pullLayout) {
		checkForums();
		if (pullLayout != null)
			switch (currentState) {
			case REFRESH:
				pullLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullLayout.loadmoreFinish(0);
				break;
			}
	}

	private void checkForums() {
		if (showProducts == null || (showProducts.size() <= 0)) {
			showNodataLayout("暂无数据");
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * Returns firstPage for a refresh and nextPage for a load-more; any other value of
	 * currentState yields 0.
	 */
	private int getCurrentPage() {
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;

		case LoadMore:
			currentPage = nextPage;
			break;
		}

		return currentPage;
	}

	private void getUserAssets(boolean isNeedProgressDialog,
			final PullToRefreshLayout pullLayout) {
		// When the user is not logged in, no request is sent, so a pull from this call is finished
		// here.
		if (!DalratorLoginAdapter.hasLogin()) {
			if (pullLayout != null)
				afterOperationList(pullLayout);
			return;
		}

		Task_Body_JsonEntity getAssetTask = new Task_Body_JsonEntity(
				getActivity());
		getAssetTask.hideDialog(isNeedProgressDialog);
		// The page goes in as a query parameter; for example, after a refresh with firstPage 1
		// sets nextPage to 2, the next load-more requests "?page=2".
		getAssetTask.setRequestUrl(DalratorConfSetting.CR_products_from_Release
				+ ("?page=" + getCurrentPage()), null);
		getAssetTask.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String response) {
				// The lists and the adapter are updated before the indicator is finished, so the
				// pull layout closes over the new rows.
				notifySuccessResult(response);
				afterOperationList(pullLayout);
			}

			@Override
			public void onFailed(String erroCode) {
				notifyFailedResult();
				afterOperationList(pullLayout);
			}
		});
		getAssetTask.execute();
	}

	private void init() {
		showProducts = new ArrayList<MerchantsProduct>();
		allProducts = new ArrayList<MerchantsProduct>();
	}

	private void notifyAdapter() {
		myAdapter.setProducts(showProducts);
		myAdapter.notifyDataSetChanged();
	}

	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	final void notifySuccessResult(String response) {
		List<MerchantsProduct> temp = MerchantsProduct
				.getMerchantsProductsFromJsonArray(response);

		switch (currentState) {
		case REFRESH:
			// A refresh replaces both lists with the returned page and sets nextPage to the page
			// after firstPage.
			allProducts.clear();
			showProducts.clear();

			for (MerchantsProduct product : temp) {
				showProducts.add(product);
				allProducts.add(product);
			}

			nextPage = this.firstPage + 1;
			break;

		case LoadMore:
			for (MerchantsProduct product : temp) {
				allProducts.add(product);
			}
			// nextPage only advances when the page brought items, so an empty page is asked for
			// again on the next load-more. showProducts is rebuilt as a copy of allProducts, so it
			// holds every page loaded so far.
			if (temp.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (MerchantsProduct agency : allProducts) {
					showProducts.add(agency);
				}
			}
			break;
		}

		notifyAdapter();
		afterOperationList(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lists must exist before the adapter gets showProducts. pullableListView is created
		// by the superclass onCreate, so setAdapter has to come after super.onCreate.
		init();
		myAdapter = new MyAdapter();
		myAdapter.setProducts(showProducts);
		pullableListView.setAdapter(myAdapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base class returns the same layout each time, so a recreated view only needs the
		// adapter to redraw its current rows.
		if (myAdapter != null)
			myAdapter.notifyDataSetChanged();
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void sendLoadMoreRequest(Boolean isNeedProgressDialog,
			PullToRefreshLayout pullLayout) {
		getUserAssets(isNeedProgressDialog, pullLayout);
	}

	@Override
	public void sendRefreshRequest(Boolean isNeedProgressDialog,
			PullToRefreshLayout pullLayout) {
		getUserAssets(isNeedProgressDialog, pullLayout);

	}

	@Override
	public void updateUiView() {
		super.updateUiView();
		if (myAdapter != null)
			myAdapter.notifyDataSetChanged();
	}

	class MyAdapter extends BaseUserAssetListViewAdapter {

		private Drawable start_d;
		private Drawable end_d;

		public MyAdapter() {
			// Both location icons are scaled to one thirtieth of the screen width, for example 36
			// on a 1080-wide screen, and are shared by every row.
			int d_size = SpotliveTabBarRootActivity.getScreenWidth() / 30;
			start_d = MousekeTools.setDrawableSize(getActivity(),
					A.Y("R.drawable.sjx_location_start"), d_size);
			end_d = MousekeTools.setDrawableSize(getActivity(),
					A.Y("R.drawable.sjx_location_end"), d_size);
		}

		@Override
		public View getView(final int i, View view, ViewGroup viewgroup) {
			ViewHolder holder;

			// Inflation, text styling and icons are set up only for a new row; a recycled row
			// reuses the holder kept in its tag.
			if (view == null) {
				holder = new ViewHolder();
				view = View.inflate(getActivity(),
						A.Y("R.layout.sanjinxing_asset_item"), null);
				holder.time = (TextView) view
						.findViewById(A.Y("R.id.sjx_asset_item_time"));
				holder.start = (TextView) view
						.findViewById(A.Y("R.id.sjx_asset_address_start"));
				holder.end = (TextView) view
						.findViewById(A.Y("R.id.sjx_asset_address_end"));
				holder.time.setTextSize(currentTxtSize);
				holder.start.setTextSize(currentTxtSize);
				holder.end.setTextSize(currentTxtSize);

				holder.time.setTextColor(Palette.secondText);
				holder.start.setTextColor(Palette.secondText);
				holder.end.setTextColor(Palette.secondText);

				holder.start.setCompoundDrawables(start_d, null, null, null);
				holder.end.setCompoundDrawables(end_d, null, null, null);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			MerchantsProduct curp = (MerchantsProduct) getItem(i);

			holder.time.setText(SanjinxingTools.getSanjinxingAttrValue(curp,
					"TIME"));

			String start = SanjinxingTools.getSanjinxingAttrValue(curp,
					"STARTPOINTNAME");
			String end = SanjinxingTools.getSanjinxingAttrValue(curp,
					"ENDPOINTNAME");

			// Visibility is set on every bind, in both branches, because a recycled row may have
			// hidden a field for an earlier item.
			if (start != null && !"".equals(start)) {
				holder.start.setVisibility(View.VISIBLE);
				holder.start.setText(start);
			} else {
				holder.start.setVisibility(View.GONE);
			}

			if (end != null && !"".equals(end)) {
				holder.end.setVisibility(View.VISIBLE);
				holder.end.setText(end);
			} else {
				holder.end.setVisibility(View.GONE);
			}

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The product is looked up by position when the row is clicked and stored in a
					// static field of Sanjinxing_BuyerBidsModule before the next screen is opened.
					Sanjinxing_BuyerBidsModule.currentProduct = (MerchantsProduct) getItem(i);
					MousekeTools.displayNextUi(null, null,
							10120, "", null,
							SpotLiveEngine.userInfo, getActivity());
				}
			});
			return view;
		}
	}

	/**
	 * Holds a row's three text views so getView does not look them up again when a row is reused.
	 */
	static class ViewHolder {
		TextView time;
		TextView start;
		TextView end;
	}
}
