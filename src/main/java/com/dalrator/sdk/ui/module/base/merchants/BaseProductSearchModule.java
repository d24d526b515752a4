/*
 * Fetches products for a list and for a map through paged server requests, keeping list paging and
 * map paging apart. The list path (getProducts with a refresh layout, or getSearchProducts) asks
 * for the page chosen by currentState. It routes the answer to notifySuccessResult,
 * notifySearchList or notifyFailedResult, which update showProducts, allProducts and currentPage
 * and then call the subclass's notifyAdapter. The map path pages with its own cursor mapShowPage
 * through theNextPage, thePreviousPage and theCurrentPage, while getProductNearBy asks for
 * products around the last known location. Both hand results to a ShowOnMapDataListener and leave
 * the list untouched, and setAndStart must run first because the MerchantsTask requests read
 * transaction.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProductSearchModule extends SpotliveModule {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;

	public int currentState = REFRESH;

	public int firstPage = 1;
	/**
	 * Next list page for a load-more; a refresh sets it to firstPage + 1 (2 with firstPage 1),
	 * each non-empty load-more adds one, and an empty one leaves it.
	 */
	public int currentPage = firstPage;
	/**
	 * Map paging cursor, starting at firstPage; theCurrentPage and each non-empty map page change it.
	 */
	private int mapShowPage = currentPage;
	public List showProducts = new ArrayList();
	public List allProducts = new ArrayList();

	public BaseProductSearchModule(Context context) {
		super(context);
	}

	/**
	 * With a null layout nothing happens; otherwise the indicator matching currentState is ended.
	 */
	final void afterOperationList(PullToRefreshLayout refreshLayout) {
		if (refreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				refreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				refreshLayout.loadmoreFinish(0);
				break;
			}
		}
	}

	private void checkForums() {
		if (showProducts == null || showProducts.size() <= 0) {
			showNodataLayout();
			setNodataDesc("未搜索到相关信息");
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * Any state other than REFRESH or LoadMore gives page 0.
	 */
	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = currentPage;
			break;
		}
		return page;
	}

	/**
	 * Builds an app-dependent tag followed by the start and end addresses joined by "-", with ";"
	 * and the time added when a time is set.
	 */
	private String getKeyWords(WLSJ_SearchAddress searchAddress) {
		String tag = "";
		if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			tag = WuliushijieTools.totalTag_sanjinxing;
		} else if (CurrentApp.currentAppIsSanjinxing()) {
			tag = WuliushijieTools.totalTag_sanjinxing_driver;
		}
		String searchTag = tag + WuliushijieTools.startTag
				+ searchAddress.startAddress + "-" + WuliushijieTools.endTag
				+ searchAddress.endAddress;
		if (null != searchAddress.time) {
			searchTag = searchTag + ";" + searchAddress.time;
		}
		return searchTag;
	}

	/**
	 * Any parse error stops the loop and returns the products read so far; entries the factory
	 * returns as null are dropped.
	 */
	final List getProductByResult(String result) {
		List ayList = new ArrayList();
		try {
			JSONObject object = new JSONObject(result);
			if (object.has("asset")) {
				JSONArray assets = object.getJSONArray("asset");
				int size = assets.length();
				for (int i = 0; i < size; i++) {
					JSONObject jsonObject = assets.getJSONObject(i);
					MerchantsProduct object2 = MerchantsProduct
							.getMerchantsProduct(jsonObject);
					if (object2 != null) {
						ayList.add(object2);
					}
				}
			}
		} catch (Exception e) {
		}
		return ayList;
	}

	/**
	 * The task asks for requestPage; mapShowPage moves to it when that page returns products.
	 */
	private void getProducts(final int requestPage,final ShowOnMapDataListener mapDataListener) {
		// Called before the new task is queued under the same taskTag + "map" tag that
		// getProductNearBy uses.
		BaseTask.deleteTaskByTag(taskTag+"map");
		String searchTag = WuliushijieTools.searchTotal;
		if (CurrentApp.currentAppIsSanjinxing()) {
			searchTag = WuliushijieTools.searchTotal_sanjinxing_driver;
		} else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			searchTag = WuliushijieTools.searchTotal_sanjinxing;
		}

		MerchantsTask task = new MerchantsTask(
				transaction.getTransactionId() + "",
				7, searchTag, requestPage, context);
		task.hideDialog(true);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			
			@Override
			public void onSuccess(String resultAy) {
				try {
					JSONObject object = new JSONObject(resultAy);
					if (object.has("options")) {
						String str = object.getString("options");
						List ayList = MerchantsProduct
								.getMerchantsProductsFromStr(str);
						// The cursor moves only on a non-empty page, so with mapShowPage 3 an
						// empty page 4 leaves it at 3 and the next theNextPage asks for 4 again.
						if (null != ayList && ayList.size() > 0) {
							mapShowPage = requestPage;
						}
						// The listener is not called for an empty page, a missing "options" key or
						// a failed parse.
						if (null != mapDataListener && null != ayList && ayList.size() > 0) {
							mapDataListener.onSuccess(ayList);
						}
					}
				} catch (Exception e){
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFailed() {
			}
		});
		task.executeFirst(taskTag+"map");
		
	}

	/**
	 * Leaves the lists as they are and only redraws and updates the no-data layout.
	 */
	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * Replaces showProducts with a new list from the response and leaves allProducts and
	 * currentPage alone, so search results are not paged; bad JSON empties showProducts instead.
	 */
	final void notifySearchList(String resultAy) {
		String options = "";
		try {
			JSONObject object = new JSONObject(resultAy);
			if (object.has("options")) {
				options = object.getString("options");
			}
			showProducts = MerchantsProduct
					.getMerchantsProductsFromStr(options);
			checkForums();
			notifyAdapter();
			afterOperationList(null);
		} catch (JSONException e) {
			e.printStackTrace();
			showProducts.clear();
			checkForums();
			notifyAdapter();
			afterOperationList(null);
		}
	}

	final void notifySuccessResult(String resultAy) {
		try {
			JSONObject object = new JSONObject(resultAy);
			String options = "";
			if (object.has("options")) {
				options = object.getString("options");
			}
			List ayList = MerchantsProduct.getMerchantsProductsFromStr(options, false);
			// Bad JSON jumps to the catch before this switch, so the lists and currentPage keep
			// their values.
			switch (currentState) {
			case REFRESH:
				allProducts.clear();
				showProducts.clear();
				for (Object obProduct : ayList) {
					MerchantsProduct ayProduct = (MerchantsProduct) obProduct;
					showProducts.add(ayProduct);
					allProducts.add(ayProduct);
				}
				currentPage = firstPage + 1;
				break;
			case LoadMore:
				// Every product is appended, with no check against ids already in allProducts.
				for (Object obProduct : ayList) {
					MerchantsProduct ayProduct = (MerchantsProduct) obProduct;
					allProducts.add(ayProduct);
				}
				// showProducts is rebuilt from allProducts only when the page had products; an
				// empty page keeps both the list and the page number.
				if (ayList.size() > 0) {
					currentPage++;
					showProducts.clear();
					for (Object obProduct : allProducts) {
						MerchantsProduct ayProduct = (MerchantsProduct) obProduct;
						showProducts.add(ayProduct);
					}
				}
				break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		notifyAdapter();
		afterOperationList(null);
		checkForums();
	}
	/**
	 * Receives only non-empty product lists from the map requests.
	 */
	public interface ShowOnMapDataListener
	{
		public void onSuccess(List ayData);
	}
	
	//获取附近的货源
	public void getProductNearBy(final ShowOnMapDataListener mapDataListener){
		String searchTag = WuliushijieTools.searchTotal;
		if (CurrentApp.currentAppIsSanjinxing()) {
			searchTag = WuliushijieTools.searchTotal_sanjinxing_driver;
		} else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			searchTag = WuliushijieTools.searchTotal_sanjinxing;
		}
		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		JSONObject jsonObject = TaskJsonBody
				.json_GetProductsNearBy(searchTag, 50000,
						SpotLiveEngine.instance.readLastKnownLocation()
								.getLatitude(), SpotLiveEngine.instance
								.readLastKnownLocation().getLongitude());
		entity.setRequestUrl(DalratorConfSetting.CR_products_nearby, jsonObject);
		entity.setResponseListener(new BaseTask.ResponseListener() {

			@Override
			public void onSuccess(String result) {
				   // Only non-empty results reach the listener; a failure is ignored.
				   List ayList = getProductByResult(result);
				   if(null != mapDataListener && null != ayList && ayList.size() >0){
					   mapDataListener.onSuccess(ayList);
				   }
			}

			@Override
			public void onFailed(String result) {
			}
		});
		entity.hideDialog(false);
		// Queued under the same taskTag + "map" tag as the map paging requests.
		entity.executeFirst(taskTag + "map");
	}
	public void getProducts(final boolean hideDialog,
			final PullToRefreshLayout refreshLayout) {
		String searchTag = WuliushijieTools.searchTotal;
		if (CurrentApp.currentAppIsSanjinxing()) {
			searchTag = WuliushijieTools.searchTotal_sanjinxing_driver;
		} else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
			searchTag = WuliushijieTools.searchTotal_sanjinxing;
		}

		MerchantsTask task = new MerchantsTask(
				transaction.getTransactionId() + "",
				7, searchTag, getCurrentPage(), context);
		task.hideDialog(hideDialog);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			
			@Override
			public void onSuccess(String resultAy) {
				notifySuccessResult(resultAy);
				afterOperationList(refreshLayout);
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailed() {
				notifyFailedResult();
				afterOperationList(refreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	public void getSearchProducts(final boolean hideDialog,WLSJ_SearchAddress searchAddress) {
		String searchTag = getKeyWords(searchAddress);
		MerchantsTask task = new MerchantsTask(
				transaction.getTransactionId() + "",
				7, searchTag, getCurrentPage(), context);
		task.hideDialog(hideDialog);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			
			@Override
			public void onSuccess(String resultAy) {
				notifySearchList(resultAy);
				// Passing null ends no indicator, since search runs without a refresh layout.
				afterOperationList(null);
			}
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFailed() {
				notifyFailedResult();
				afterOperationList(null);
			}
		});
		task.executeFirst(taskTag);
	}

	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	/**
	 * Does not call the parent's setAndStart; it stores the transaction and item, sets the title
	 * and sends no request.
	 */
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
			setTitle(item.getTitle());
		}
	}

	/**
	 * 跳到下一页
	 */
	public void theNextPage(ShowOnMapDataListener mapDataListener) {
		getProducts(mapShowPage + 1,mapDataListener);
	}

	/**
	 * 跳到上一页
	 */
	public void thePreviousPage(ShowOnMapDataListener mapDataListener) {
		// At page 1 nothing is requested and the listener is never called.
		if (mapShowPage != 1) {
			getProducts(mapShowPage - 1,mapDataListener);
		}
	}

	/**
	 * 跳到当前页
	 */
	public void theCurrentPage(ShowOnMapDataListener mapDataListener) {
		// Syncs the map cursor to the list's currentPage first, so after a refresh with firstPage
		// 1 it asks for page 2.
		mapShowPage = currentPage;
		getProducts(mapShowPage,mapDataListener);
	}

	/**
	 * 获取当前页是否有上一页
	 */
	public boolean hasPreviousPage() {
		boolean hasPreviousPage = true;
		if (mapShowPage == 1) {
			hasPreviousPage = false;
		}
		return hasPreviousPage;
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	public abstract void notifyAdapter();

}
