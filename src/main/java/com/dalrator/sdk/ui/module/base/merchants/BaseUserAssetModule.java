/*
 * Loads the logged-in user's product assets page by page and keeps two lists in step with a
 * pull-to-refresh layout. getUserAssets requests the page chosen by currentState, and its listener
 * passes the reply to notifySuccessResult or notifyFailedResult and then ends the layout's
 * animation through afterOperationList. On a refresh both lists are replaced by the first page. On
 * a load-more, new items are appended to allProducts and showProducts is rebuilt from it.
 * Subclasses redraw through notifyAdapter, and callers must set currentState before each request.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用户资产模块，也就是当前登录的用户拥有的所有资产信息的模块
 */
public abstract class BaseUserAssetModule extends SpotliveModule {
	public BaseUserAssetModule(Context context) {
		super(context);
	}

	/**
	 * Callers set this to REFRESH or LoadMore before a request; it picks the page number, how the
	 * results merge and which finish call the layout gets.
	 */
	public int currentState = REFRESH; // 判断当前状态，加载更多、刷新
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int firstPage = 1;
	/**
	 * With firstPage 1, a refresh loads page 1 and sets nextPage to 2, and each non-empty
	 * load-more then asks for 2, 3 and so on; an empty load-more leaves nextPage as it was, so the
	 * same page is asked for again.
	 */
	public int nextPage = firstPage; // 下一页数据，状态为REFRESH的时候最后会被重设成 分页起始参数 +1
										// 状态为LoadMore的时候有新数据才 +1
	public List showProducts = new ArrayList(); // 展示的产品
	public List allProducts = new ArrayList(); // 所有的产品

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		// The item may be null for this transaction, and then the title is left unchanged.
		item = MousekeTools.getItemWithTransaction(ayTransaction);
		if (null != item) {
			setTitle(item.getTitle());
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	/**
	 * 未登录时不请求数据
	 */
	public void getUserAssets(boolean hideDilog, final PullToRefreshLayout layout) {

		// Without a login no request is sent and no listener runs, so the pull-to-refresh layout
		// is finished here.
		if (!DalratorLoginAdapter.hasLogin()) {
			afterOperationList(layout);
			return;
		}
		Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(
				context);
		task_Body_JsonEntity.hideDialog(hideDilog);
		String url = DalratorConfSetting.CR_products_from_Release;
		// The page number depends on currentState, so the state must already be set when this
		// runs.
		url += ("?page=" + getCurrentPage());
		task_Body_JsonEntity.setRequestUrl(url, null);
		task_Body_JsonEntity
				.setResponseListener(new BaseTask.ResponseListener() {
					@Override
					public void onSuccess(String result) {
						notifySuccessResult(result);
						afterOperationList(layout);
					}

					@Override
					public void onFailed(String result) {
						notifyFailedResult();
						afterOperationList(layout);
					}
				});
		task_Body_JsonEntity.executeFirst(taskTag);
	}

	/**
	 * Runs twice per reply: first with null from the notify methods, which only updates the
	 * no-data tip, then from the listener with the real layout, which also ends its refresh or
	 * load-more animation.
	 */
	final void afterOperationList(PullToRefreshLayout layout) {
		checkForums();
		if (layout != null) {
			switch (currentState) {
			case REFRESH:
				layout.refreshFinish(0);
				break;
			case LoadMore:
				layout.loadmoreFinish(0);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 数据变化后刷新界面
	 */
	public abstract void notifyAdapter();

	/**
	 * 检查当前是否 有 数据，如果有就隐藏nodataTip,没有就显示nodataTip
	 */
	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无数据");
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
			page = nextPage;
			break;
		default:
			break;
		}
		return page;
	}

	final void notifySuccessResult(String result) {
		List merchantsProductsFromJsonArray = MerchantsProduct
				.getMerchantsProductsFromJsonArray(result);
		// The parsed list is used without a null check, so the parser must return a list, even
		// when it is empty.
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (Iterator iterator = merchantsProductsFromJsonArray.iterator(); iterator
					.hasNext();) {
				MerchantsProduct product = (MerchantsProduct) iterator.next();
				showProducts.add(product);
				allProducts.add(product);
			}
			// After a refresh the next load-more always asks for the second page, whatever
			// nextPage held before.
			nextPage = firstPage + 1;
			break;

		case LoadMore:
			for (Iterator iterator = merchantsProductsFromJsonArray.iterator(); iterator
					.hasNext();) {
				MerchantsProduct product = (MerchantsProduct) iterator.next();
				allProducts.add(product);
			}
			// An empty page leaves showProducts and nextPage unchanged, so the visible list stays
			// the same.
			if (merchantsProductsFromJsonArray.size() > 0) {
				nextPage = nextPage + 1;
				// showProducts is rebuilt from allProducts, so afterwards both hold the same items
				// in load order.
				showProducts.clear();
				for (Iterator iterator = allProducts.iterator(); iterator
						.hasNext();) {
					MerchantsProduct product = (MerchantsProduct) iterator
							.next();
					showProducts.add(product);
				}
			}
			break;
		default:
			break;
		}
		// The adapter is refreshed before the no-data check, so both see the lists already
		// updated.
		notifyAdapter();
		afterOperationList(null);
	}

	/**
	 * 当获取数据失败的时候刷新列表
	 */
	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}
}
