/*
 * Loads pages of orders from the backend into a pull-to-refresh list and keeps the paging state
 * between requests. getOrders picks one of three request kinds and sends the page that
 * currentState selects. Its callbacks pass the response through notifySuccessResult or
 * notifyFailedResult, which rebuild the lists, call the subclass's notifyAdapter and toggle the
 * no-data view; afterOperationList then closes the pull or load-more gesture. The static
 * Just_submit_an_order flag on SuyunOrderListModule is cleared on each fetch, and when it is set,
 * resume and updateList reload.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.SuyunOperationOrderTask;
import com.dalrator.sdk.ui.module.suyun.SuyunOrderListModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieTools;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 本类封装了 加载 订单列表的功能 ，子类只需要初始化listView 或者gridView 用来展示列表 并且实现其他方法就可以很容易实现 订单列表界面的创建
 * 
 */
public abstract class BaseFetchOrderModule extends SpotliveModule {
	public final static int REFRESH = 1;
	public final static int LoadMore = 2;
	/**
	 * Set by the caller before getOrders: REFRESH requests firstPage and replaces the lists,
	 * LoadMore requests nextPage and appends, and any other value requests page 0 and leaves the
	 * lists untouched.
	 */
	public int currentState = REFRESH;
	protected PullableListView pullableListView;
	/**
	 * The subclass must assign this before a successful response arrives, because
	 * notifySuccessResult writes its isTheEnd flag without a null check.
	 */
	protected PullToRefreshLayout refreshLayout;
	private int firstPage = 1;
	/**
	 * Page the next load-more asks for; each refresh resets it to 2, and it advances only when a
	 * load-more returns at least one order.
	 */
	private int nextPage = firstPage;
	/**
	 * What the adapter displays; after a successful load-more it is rebuilt as a copy of
	 * allResponseItems, so both hold the same orders in request order.
	 */
	public List showResponseItems = new ArrayList();
	private List allResponseItems = new ArrayList();
	private boolean isBuyer = true;
	private boolean logistics = false;

	public BaseFetchOrderModule(Context context) {
		super(context);
	}

	public abstract void notifyAdapter();

	/**
	 * Called twice per request: first from the result handlers with null, which only updates the
	 * no-data view, and then from the task callback with the gesture's layout to stop its spinner.
	 */
	final void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {

		checkForums();

		if (pullToRefreshLayout != null)
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;

			default:
				break;
			}
	}

	private int getCurrentPage() {
		int getPage = 0;
		switch (currentState) {
		case REFRESH:
			getPage = firstPage;
			break;
		case LoadMore:
			getPage = nextPage;
			break;
		default:

			break;

		}
		return getPage;
	}

	/**
	 * Leaves the lists from the last success in place, so a failed load-more keeps the earlier
	 * orders on screen.
	 */
	final void notifyFailedResult() {
		notifyAdapter();

		afterOperationList(null);
	}

	final void notifySuccessResult(String result) {
		// The count of parsed orders decides the end-of-list flag below, and a non-empty page
		// clears a mark left by an earlier empty one.
		List responses = OrderResponseItem.getResponseOrders(result);

		if (responses.size() == 0) {// 表明不能再展示更多的信息了
			refreshLayout.isTheEnd = true;
		} else {
			refreshLayout.isTheEnd = false;
		}

		switch (currentState) {
		case REFRESH:
			allResponseItems.clear();
			showResponseItems.clear();

			Iterator iterator = responses.iterator();
			OrderResponseItem orderResponseItem = null;
			while (iterator.hasNext()) {
				orderResponseItem = (OrderResponseItem) iterator.next();
				showResponseItems.add(orderResponseItem);
				allResponseItems.add(orderResponseItem);
			}

			// Example: a refresh returns 10 orders from page 1, so nextPage becomes 2; a following
			// load-more returning 5 orders makes nextPage 3 and shows all 15.
			nextPage = firstPage + 1;
			break;
		case LoadMore:

			iterator = responses.iterator();
			while (iterator.hasNext()) {
				orderResponseItem = (OrderResponseItem) iterator.next();
				allResponseItems.add(orderResponseItem);
			}

			// An empty load-more page leaves nextPage and the displayed list unchanged, so the
			// next pull asks for the same page again.
			if (responses.size() > 0) {
				nextPage++;
				showResponseItems.clear();
				iterator = allResponseItems.iterator();
				while (iterator.hasNext()) {
					orderResponseItem = (OrderResponseItem) iterator.next();
					showResponseItems.add(orderResponseItem);
				}
			}
			break;

		default:
			break;
		}

		notifyAdapter();

		afterOperationList(null);
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
	}

	public void checkForums() {
		if (showResponseItems != null && showResponseItems.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无订单");
		}
	}

	/**
	 * isShowDialog is passed straight to each task's hideDialog. pullToRefreshLayout may be null,
	 * as setAndStart, resume and updateList pass it, and then no gesture is finished.
	 */
	public void getOrders(final boolean isShowDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		SuyunOrderListModule.Just_submit_an_order = false;
		// Branch order matters: the logistics flag wins over the driver check, and only the last
		// branch uses isBuyer to pick buyer or seller orders.
		if (logistics) {
			Task_Body_JsonEntity taskBodyFromJsonEntity = new Task_Body_JsonEntity(
					context);
			taskBodyFromJsonEntity
					.setRequestUrl(
							DalratorConfSetting.CR_Get_New_Orders,
							TaskJsonBody.json_GetLazyBossBindOrders(
									getCurrentPage(), 0));
			taskBodyFromJsonEntity.hideDialog(isShowDialog);
			taskBodyFromJsonEntity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					SuyunOrderListModule.Just_submit_an_order = false;

					notifySuccessResult(response);

					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String response) {

					notifyFailedResult();

					afterOperationList(pullToRefreshLayout);
				}
			});
			taskBodyFromJsonEntity.executeFirst(taskTag);
		} else if (WuliushijieTools.isSijiOnWuliushijie()) {
			SuyunOperationOrderTask suyunOperationOrderTask = new SuyunOperationOrderTask(
					context, null, "tasks", null,
					getCurrentPage());
			suyunOperationOrderTask.hideDialog(isShowDialog);
			suyunOperationOrderTask.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					SuyunOrderListModule.Just_submit_an_order = false;

					notifySuccessResult(response);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String response) {
					notifyFailedResult();

					afterOperationList(pullToRefreshLayout);

				}
			});
			suyunOperationOrderTask.executeFirst(taskTag);
		} else { // 展示的 自己在产品上做的 订单

			Task_Body_JsonEntity taskBodyFromJsonEntity = new Task_Body_JsonEntity(
					context);
			taskBodyFromJsonEntity
					.setRequestUrl(
							DalratorConfSetting.CR_Get_New_Orders,
							TaskJsonBody.makeLazyBossOrderJson(isBuyer,
									getCurrentPage(), 0));
			taskBodyFromJsonEntity.hideDialog(isShowDialog);
			taskBodyFromJsonEntity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String response) {
					SuyunOrderListModule.Just_submit_an_order = false;

					notifySuccessResult(response);

					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String response) {

					notifyFailedResult();

					afterOperationList(pullToRefreshLayout);
				}
			});
			taskBodyFromJsonEntity.executeFirst(taskTag);
		}
	}

	public void iamLogistics() {
		logistics = true;
	}

	public void setAndStart(AyTransaction ayTransaction) {
		// Login is always required here; while it is pending, the login UI is shown and
		// UserInfoModule.isLogining is set instead of fetching.
		mustLogin = true;
		this.transaction = ayTransaction;
		item = MousekeTools
				.getItemWithTransaction(ayTransaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		hideNodataLayout();
		if (DalratorLoginAdapter.needLogin(ayTransaction, null, mustLogin)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			// The first load uses whatever currentState holds (REFRESH unless changed) and has no
			// gesture layout to finish.
			getOrders(false, null);
		}
	}

	/**
	 * Also clears the logistics mode, so after this call getOrders uses the buyer-or-seller
	 * request.
	 */
	public void setOrderIsWho(boolean isBuyer) {
		this.isBuyer = isBuyer;
		this.logistics = false;
	}

	@Override
	public void spotliveOnResume() {
		if (DalratorLoginAdapter.needLogin(transaction, this, mustLogin)) {
			showLoginUi();
		} else {
			hideLoginUi();
			// After this flag is set, resume forces a refresh from page 1 rather than continuing
			// the paging.
			if (SuyunOrderListModule.Just_submit_an_order) {
				currentState = REFRESH;
				getOrders(false, null);
			}
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// Unlike resume, this reload keeps the current state, so it may fetch nextPage rather than
		// the first page.
		if (SuyunOrderListModule.Just_submit_an_order) {
			getOrders(false, null);
		}
	}
}
