/*
 * Shows a searchable product list that can switch to a map of nearby products, and handles taps on
 * listed products. setAndStart builds the search header, the list adapter, the title toggle button
 * and the map layout, and starts the first product load. The map object is only fetched later, in
 * spotliveOnResume, because it depends on the fragment interface that addMapView creates. Tapping
 * a product leads either to a payment screen or, after checks on stock and on the local user, to a
 * bidding dialog whose price is posted by sendBiddingRequest. Map results from the base class
 * arrive through mapDataListener and replace all markers on the map.
 */
package com.dalrator.sdk.ui.module.sanjinxing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.Palette;
import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.AyResponseTool;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSearchListViewModule;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductSearchModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.map.classes.AyGaodeMapView;
import com.dalrator.sdk.ui.module.map.classes.AyMapPoint;
import com.dalrator.sdk.ui.module.map.protocole.MapFunctionsInterface;
import com.dalrator.sdk.ui.module.map.protocole.SupportMapFragmentInterface;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.AyButton;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.AyEditDialog;
import com.dalrator.sdk.ui.view.SearchEditViewMaker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SanjinxingProductSearchModule extends BaseProductSearchListViewModule {

	private SanjinxingProductAdapter productAdapter;

	public SanjinxingProductSearchModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction aytransaction) {
		// The base setup runs first because the helpers below use inherited views such as
		// pullableListView, topLayout and title_qrcode.
		super.setAndStart(aytransaction);

		initSearchLayout();

		productAdapter = new SanjinxingProductAdapter(context);
		productAdapter.setAdapterOnClickListener(adapterOnClickListener);
		setProductSearchListAdapter(productAdapter);

		getProducts(false, null);

		// The toggle button is wired before the map layout is built, but it only acts on topLayout
		// once tapped, by which time addMapView has filled it.
		editRigthBtn();
		addMapView();
	}

	SanjinxingProductAdapter.AdapterOnClickListener adapterOnClickListener = new SanjinxingProductAdapter.AdapterOnClickListener() {

		@Override
		public void onClick(final MerchantsProduct currentProduct) {
			// Any failure while reading the default inventory, such as a missing inventory object,
			// leaves quantity at 0, so the product counts as having none left.
			int quantity = 0;
			try {
				quantity = currentProduct.getInventory().getDefaultInventory().quantity;
			} catch (Exception e) {
			}
			// In this app mode the product goes to the payment module through its static field
			// rather than as an argument, and that field is set before the next screen is opened.
			if (CurrentApp.currentAppIsSanjinxing()) {
				if (quantity <= 0) {
					AyDialog.showSimpleMsgOnlyOk(context, "座位已被抢空,请选择其他车辆");
					return;
				}
				SanjinxingPayProductOfDriverModule.currentProduct = currentProduct;
				MousekeTools.displayNextUi(null, null, 10121, "", null, SpotLiveEngine.userInfo, context);
				return;
			}
			// In other app modes a product with no quantity left shows a message and stops here,
			// before any check on the user.
			if (quantity <= 0) {
				AyDialog.showSimpleMsgOnlyOk(context, "该订单已经提交");
				return;
			}
			// With no locally stored user the check stays false, so the user gets the message and
			// ActivityReference.release runs once it is dismissed.
			UserInfo driverUserInfo = DalratorLoginAdapter.getUserInfoFromLocal();
			boolean isChezhu = false;
			if (driverUserInfo != null) {
				isChezhu = driverUserInfo.isChezhuInSanjinxing();
			}
			if (!isChezhu) {
				AyDialog.showSimpleMsgOnlyOk(context, "请您在首页先申请车主", new AyDialog.AyDialogListener() {
					@Override
					public void afterClick() {
						ActivityReference.release();
					}
				});
				return;
			}
			AyEditDialog.showBiddingDialog(context, new AyEditDialog.AyEditDialogListener() {
				@Override
				public void afterClick(String msg) {
					// Text that cannot be parsed leaves price at 0 and is rejected: "abc" gives 0
					// and the error message, while "150" is sent as 150.0.
					double price = 0;
					try {
						price = Double.parseDouble(msg);
					} catch (Exception e) {
					}
					if (price == 0) {
						AyDialog.showSimpleMsg(context, "请填写正确的竞标价格");
						return;
					}
					// The tag is the current time in milliseconds plus a fixed suffix, so bids
					// placed in different milliseconds get different tags.
					sendBiddingRequest(context, System.currentTimeMillis() + "sanjinxingproduct", "选我!", price, currentProduct);
				}
			});
		};
	};

	/**
	 * Posts a bid on the given product to the bidding endpoint and reports the result in a dialog;
	 * it is static, so it needs only a context and the product. nbMinutes is sent as 120 * 60 =
	 * 7200.
	 */
	public static void sendBiddingRequest(final Context context, String tag, String msg, double price,
			MerchantsProduct currentProduct) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("op", "add");
			jsonObject.put("title", "保险费配套");
			jsonObject.put("message", msg);
			jsonObject.put("price", price);
			jsonObject.put("pid", currentProduct.getId());
			jsonObject.put("nbMinutes", 120 * 60);
		} catch (JSONException e2) {
			e2.printStackTrace();
		}

		Task_Body_JsonEntity http = new Task_Body_JsonEntity(context);
		http.setRequestUrl(DalratorConfSetting.CR_bidding_product, jsonObject);
		http.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String resultStr) {
				AyDialog.showSimpleMsgOnlyOk(context, "竞标成功");
			}

			@Override
			public void onFailed(String resultStr) {
				// A failure dialog appears only when AyResponseTool.hasError reports an error in
				// the response; otherwise the failure passes without a message.
				if (AyResponseTool.hasError(resultStr))
					AyDialog.showSimpleMsgOnlyOk(context, "竞标失败");
			}
		});
		http.executeFirst(tag);
	}

	@Override
	public void sendInitImageMessage(String url) {
		super.sendInitImageMessage(url);

		// The incoming url is turned into a search address by WLSJ_SearchAddress, and that address
		// drives a fresh product search.
		getSearchProducts(false, WLSJ_SearchAddress.getWLSJ_SearchAddress(url));
	}

	/**
	 * Builds a search box that cannot take focus, so tapping it opens Wlsj_EnterCityActivity for a
	 * result instead of typing. The padding is a 1/80 share of the screen width, for example 1080
	 * / 80 = 13 px after integer division.
	 */
	private void initSearchLayout() {
		SearchEditViewMaker searchEditViewMaker = new SearchEditViewMaker(context);
		int margin = SpotliveTabBarRootActivity.getScreenWidth() / 80;
		searchEditViewMaker.setPadding(margin, margin, margin, margin);
		searchEditViewMaker.setFocusable(false);
		searchEditViewMaker.setBackgroundColor(Palette.white);
		searchEditViewMaker.setHintText("搜索:例如从太原到长治");
		searchEditViewMaker.setOnnClickSearchEditListener(new SearchEditViewMaker.onClickSearchEditListener() {
			@Override
			public void onClick() {
				if (AvoidDoubleClick.clickAble()) {
					Intent in = new Intent(context, Wlsj_EnterCityActivity.class);
					((FragmentActivity) context).startActivityForResult(in, DazibaoModule.RESULT_Common_Route);
				}
			}
		});
		// Added as a list header, so the search box scrolls along with the products.
		pullableListView.addHeaderView(searchEditViewMaker.getSearchLayout());
	}

	/**
	 * Previous-page and next-page buttons for the map results. They start hidden.
	 */
	private AyButton shang, xia;

	private MapFunctionsInterface ayMap;
	private SupportMapFragmentInterface fragmentInterface;
	private RelativeLayout layout_map;
	private LinearLayout bottomLayout;
	/**
	 * tag_current names the view the next tap of the title button will show. It starts as tag_map,
	 * together with the map icon.
	 */
	private final static int tag_map = 1;
	private final static int tag_list = 2;

	int tag_current = tag_map;

	// The title button toggles between the map view and the list view
	private void editRigthBtn() {
		title_qrcode.setImageResource(mapRes);
		title_qrcode.setVisibility(View.VISIBLE);
		title_qrcode.setEnabled(true);
		title_qrcode.setClickable(true);
		title_qrcode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					switch (tag_current) {
					case tag_map:
						showMap();
						// Nearby products are requested each time the map is shown, and the
						// results come back through mapDataListener as markers.
						getProductNearBy(mapDataListener);
						tag_current = tag_list;
						title_qrcode.setImageResource(listRes);
						break;
					case tag_list:
						hideMap();
						tag_current = tag_map;
						title_qrcode.setImageResource(mapRes);
						break;
					}
				}
			}
		});
	}

	/**
	 * hideMap and showMap keep exactly one of topLayout, which holds the map, and refreshLayout
	 * visible.
	 */
	final void hideMap() {
		topLayout.setVisibility(View.GONE);
		refreshLayout.setVisibility(View.VISIBLE);
	}

	final void showMap() {
		topLayout.setVisibility(View.VISIBLE);
		refreshLayout.setVisibility(View.GONE);
	}

	private void addMapView() {
		layout_map = (RelativeLayout) View.inflate(context, A.Y("R.layout.map_pop"), null);
		topLayout.addView(layout_map, params);
		bottomLayout = (LinearLayout) findViewById(layout_map, A.Y("R.id.map_pop_bottom"));
		// Side padding is 1/20 of the screen width and top and bottom padding 1/10; on a 1080 px
		// screen that gives 54 and 108.
		final int margin = SpotliveTabBarRootActivity.getScreenWidth() / 20;
		final int magrinTopAndBottom = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		bottomLayout.setPadding(margin, magrinTopAndBottom, margin, magrinTopAndBottom);
		// Only the fragment wrapper is created here; the map object itself is taken from it in
		// initMap.
		fragmentInterface = new AyGaodeMapView(A.Y("R.id.pop_ayMap"), (FragmentActivity) context, this);

		shang = (AyButton) findViewById(layout_map, A.Y("R.id.map_pop_shang"));
		xia = (AyButton) findViewById(layout_map, A.Y("R.id.map_pop_xia"));
		shang.setSpecialBtnByTitleLayoutColor(context, Palette.price, Palette.note, Palette.white);
		xia.setSpecialBtnByTitleLayoutColor(context, Palette.price, Palette.note, Palette.white);
		shang.setText("上一页");
		xia.setText("下一页");
		shang.setTextSize(currentTxtSize);
		xia.setTextSize(currentTxtSize);

		shang.setVisibility(View.GONE);
		xia.setVisibility(View.GONE);

		shang.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Paging reuses mapDataListener, so each new page replaces the markers shown
					// before.
					thePreviousPage(mapDataListener);
				}
			}
		});
		xia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					theNextPage(mapDataListener);
				}
			}
		});
	}

	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// ayMap stays null until initMap succeeds, so pausing before then does nothing to the map.
		if (null != ayMap)
			ayMap.onPause();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The first resume after setAndStart builds the map; later resumes only resume it.
		if (null != ayMap)
			ayMap.onResume();
		else
			initMap();
	}

	private void initMap() {
		// The guard makes setup run once, and only after addMapView has created fragmentInterface.
		if (null != fragmentInterface && null == ayMap) {
			ayMap = fragmentInterface.getAyMap();
			ayMap.initAyMap();
			ayMap.setAyInfoWindowAdapter();
			ayMap.setOnAyInfoWindowClickListener();
		}
	}

	BaseProductSearchModule.ShowOnMapDataListener mapDataListener = new BaseProductSearchModule.ShowOnMapDataListener() {

		@Override
		public void onSuccess(List productList) {
			getMapInfoByProducts(productList);
		}
	};

	/**
	 * Wraps each product in an AyMapPoint with the detail mode "2", clears all markers and then
	 * adds the new set. It relies on ayMap having been set by initMap, since it is used without a
	 * check.
	 */
	final void getMapInfoByProducts(List productList) {
		List ayMapPointList = new ArrayList();
		for (int i = 0; i < productList.size(); i++) {
			AyMapPoint point = new AyMapPoint();
			MerchantsProduct product = (MerchantsProduct) productList.get(i);
			point.setShowDetails("2");
			point.setProduct(product);
			ayMapPointList.add(point);
		}

		ayMap.clearMarkers();

		ayMap.addProductMarker(ayMapPointList);
	}

	/**
	 * Drawable ids are looked up by name through A.Y; mapRes is shown while tag_current is tag_map
	 * and listRes while it is tag_list.
	 */
	int mapRes = A.Y("R.drawable.sanjinxing_map_tag");
	int listRes = A.Y("R.drawable.sanjinxing_list_tag");

}
