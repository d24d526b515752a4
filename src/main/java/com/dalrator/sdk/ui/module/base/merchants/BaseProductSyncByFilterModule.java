/*
 * Loads pages of filtered products and merges them into the lists that subclasses display.
 * getProducts reads keywords from the item's option7 JSON and requests the page that currentState
 * selects. The response goes to notifySuccessResult or notifyFailedResult; these update
 * showProducts, call the subclass's notifyAdapter, and toggle the empty-data layout. setAndStart
 * must run first to set item, and callers set currentState before each getProducts.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public abstract class BaseProductSyncByFilterModule extends SpotliveModule {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * The page the next load-more asks for; it becomes firstPage + 1 after a refresh succeeds.
	 */
	public int nextPage = firstPage;

	/**
	 * A default that option7 JSON may overwrite.
	 */
	private String distance = "5000";
	private String keywords = "";

	/**
	 * showProducts is what the adapter displays; allProducts collects every page accepted since
	 * the last refresh.
	 */
	public List showProducts = new ArrayList();
	public List allProducts = new ArrayList();

	public BaseProductSyncByFilterModule(Context context) {
		super(context);
	}

	final void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		// Called with null, it only updates the empty state; the response callbacks call it again
		// with the layout to end the pull.
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout
						.loadmoreFinish(0);
				break;
			}
		}
	}

	private void checkForums() {
		if (showProducts == null || showProducts.size() <= 0) {
			showNodataLayout();
			setNodataDesc("\u6682\u65e0\u6570\u636e");
		} else {
			hideNodataLayout();
		}
	}

	private int getCurrentPage() {
		// Any state other than REFRESH or LoadMore gives page 0.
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

	private void initKeyWordsAndDis(Item item2) {
		String transactionJsonObject = item2.getOption7();
		// If option7 is not JSON, lacks a key, or fails to parse, the earlier values stay, so they
		// can carry over from a previous item.
		if (MousekeTools.isJsonString(transactionJsonObject)) {
			try {
				JSONObject jsonObject = new JSONObject(transactionJsonObject);
				if (jsonObject.has("distance")) {
					distance = jsonObject.getString("distance");
				}
				if (jsonObject.has("keywords")) {
					keywords = jsonObject.getString("keywords");
				}
			} catch (Exception e) {
			}
		}
	}

	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	final void notifySuccessResult(String resp) {
		// The list stays empty when resp is not JSON, has no "options", or fails to parse, and on
		// REFRESH that empties both lists.
		List productList = new ArrayList();
		if (MousekeTools.isJsonString(resp)) {
			try {
				JSONObject jsonObject = new JSONObject(resp);
				if (jsonObject.has("options"))
					productList = MerchantsProduct
							.getMerchantsProductsFromStr(jsonObject
									.getString("options"));
			} catch (Exception e) {
			}
		}

		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (Iterator i = productList.iterator(); i.hasNext();) {
				MerchantsProduct product = (MerchantsProduct) i.next();
				showProducts.add(product);
				allProducts.add(product);
			}
			// With firstPage 1, the next load-more asks for page 2.
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// count is the number of matching id pairs between the new page and showProducts.
			int count = 0;
			for (Iterator iterator = productList.iterator(); iterator
					.hasNext();) {
				MerchantsProduct product = (MerchantsProduct) iterator.next();
				for (Iterator iterator2 = showProducts.iterator(); iterator2
						.hasNext();) {
					MerchantsProduct product2 = (MerchantsProduct) iterator2
							.next();
					if (product.getId() == product2.getId()) {
						count++;
					}
				}
			}

			// allProducts grows, showProducts is rebuilt and the page advanced only for a
			// non-empty page with no repeats.
			if (productList.size() > 0 && count == 0) {
				nextPage++;
				allProducts.addAll(productList);
				// showProducts is rebuilt from allProducts, so both hold the same order. If a page
				// of 10 has one id already shown, count is 1 and the whole page is dropped, so the
				// next load-more asks for the same page again.
				showProducts.clear();
				for (Iterator iterator = allProducts.iterator(); iterator
						.hasNext();) {
					MerchantsProduct product = (MerchantsProduct) iterator
							.next();
					showProducts.add(product);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	public void getProducts(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Without an item nothing is requested; only the empty state and the pull are updated.
		if (item == null) {
			checkForums();
			afterOperationList(pullToRefreshLayout);
			return;
		}

		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		// Keywords are read from the current item before the body is built.
		initKeyWordsAndDis(item);
		JSONObject body = TaskJsonBody.json_GetProductsByFilter(keywords, null,
				getCurrentPage());
		entity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, body);
		entity.hideDialog(hideDialog);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			// Both callbacks run the notify step, which calls afterOperationList(null), then call
			// it again with the pull layout so the spinner stops.
			public void onFailed(String resp) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}

			public void onSuccess(String resp) {
				notifySuccessResult(resp);
				afterOperationList(pullToRefreshLayout);
			}
		});
		// The request goes out under the module's taskTag.
		entity.executeFirst(taskTag);
	}

	public abstract void notifyAdapter();

	public void setAndStart(AyTransaction mhs) {
		// A null item here makes every later getProducts skip the request.
		transaction = mhs;
		item = MousekeTools.getItemWithTransaction(mhs);
		if (item != null) {
			setTitle(item.getTitle());
		}

	}

	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	public void updateList() {
		super.updateList();
		// Hiding the empty layout here means checkForums shows it again only after the next load.
		hideNodataLayout();

	}

}
