/*
 * Pages through the driver's goods from the CR_bid_products URL and merges each page into the
 * lists that subclasses display. getGoodsOfDriver picks the page from currentState.
 * WuliushijieSijiGoods parses the response, the goods are merged into allProducts and
 * showProducts, and then notifyAdapter and afterOperationList run. Unlike the filter module,
 * requests do not depend on item; setAndStart reads item only for the title.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseProductsOfDriverModule extends SpotliveModule {

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int currentState = REFRESH;
	public int firstPage = 1;

	/**
	 * The page the next load-more asks for: 2 after a refresh, then one higher after each
	 * non-empty page.
	 */
	public int currentPage = firstPage;

	public List showProducts = new ArrayList();
	public List allProducts = new ArrayList();

	public BaseProductsOfDriverModule(Context context) {
		super(context);
	}

	final void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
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
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			// The field name is qualified because the local variable currentPage hides it.
			currentPage = BaseProductsOfDriverModule.this.currentPage;
			break;
		}
		return currentPage;
	}

	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	final void notifySuccessResult(String resp) {
		// Parsing is left to WuliushijieSijiGoods; each entry is cast to that type below.
		List productList = WuliushijieSijiGoods.getWuliushijieSijiGoodsList(resp);

		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (Iterator i = productList.iterator(); i.hasNext();) {
				WuliushijieSijiGoods product = (WuliushijieSijiGoods) i.next();
				showProducts.add(product);
				allProducts.add(product);
			}
			currentPage = firstPage + 1;
			break;
		case LoadMore:
			for (Iterator iterator = productList.iterator(); iterator.hasNext();) {
				WuliushijieSijiGoods product = (WuliushijieSijiGoods) iterator.next();
				// Load-more appends without comparing ids, so a repeated page adds its goods
				// twice.
				allProducts.add(product);
			}

			// An empty page leaves currentPage and showProducts as they were, so the next pull
			// asks for the same page.
			if (productList.size() > 0) {
				currentPage++;
				showProducts.clear();
				for (Iterator iterator = allProducts.iterator(); iterator
						.hasNext();) {
					WuliushijieSijiGoods product = (WuliushijieSijiGoods) iterator
							.next();
					showProducts.add(product);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	public void getGoodsOfDriver(boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {

		Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
		String url = DalratorConfSetting.CR_bid_products;
		// A refresh asks for "?page=1"; after one refresh and one non-empty load-more, the next
		// load-more asks for "?page=3".
		url += "?page=" + getCurrentPage();
		// The page is passed in the query string, so no body is sent.
		entity.setRequestUrl(url, null);
		entity.hideDialog(hideDialog);
		entity.setResponseListener(new BaseTask.ResponseListener() {
			public void onFailed(String resp) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}

			public void onSuccess(String resp) {
				notifySuccessResult(resp);
				afterOperationList(pullToRefreshLayout);
			}
		});
		entity.executeFirst(taskTag);
	}

	public abstract void notifyAdapter();

	public void setAndStart(AyTransaction mhs) {
		// item only sets the title here; the transaction itself is not stored.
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
		// The empty layout is hidden until checkForums runs after the next response.
		hideNodataLayout();

	}

}
