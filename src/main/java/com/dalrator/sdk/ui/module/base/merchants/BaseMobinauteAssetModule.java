/*
 * Pages a logged-in user's products from the backend into showProducts for a subclass adapter.
 * getUserAssets requests the page that currentState selects. Its callbacks run notifySuccessResult
 * or notifyFailedResult, which update the lists, call notifyAdapter and switch the no-data view,
 * and then afterOperationList closes the pull or load-more gesture.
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

public abstract class BaseMobinauteAssetModule extends SpotliveModule {
	public final static int REFRESH = 1;
	public final static int LoadMore = 2;
	/**
	 * REFRESH requests firstPage and replaces both lists, LoadMore requests nextPage and appends,
	 * and other values request page 0 and leave the lists as they are.
	 */
	public int currentState = REFRESH;
	public int firstPage = 1;
	/**
	 * Set to 2 after each refresh and advanced only when a load-more page is non-empty, so an
	 * empty page is requested again on the next pull.
	 */
	public int nextPage = firstPage;
	public List showProducts = new ArrayList();
	/**
	 * Accumulates every loaded product; showProducts is rebuilt from it after each non-empty
	 * load-more.
	 */
	public List allProducts = new ArrayList();

	public BaseMobinauteAssetModule(Context context) {
		super(context);
	}

	public abstract void notifyAdapter();

	/**
	 * Result handlers call this with null to update only the no-data view; the task callback calls
	 * it again with the gesture's layout to stop its spinner.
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

	private void checkForums() {
		if (showProducts != null && showProducts.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无数据");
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
			getPage = 0;
			break;

		}
		return getPage;
	}

	/**
	 * The lists are left untouched, so a failed page keeps the earlier products visible.
	 */
	final void notifyFailedResult() {
		notifyAdapter();

		afterOperationList(null);
	}

	final void notifySuccessResult(String result) {
		List responses = MerchantsProduct
				.getMerchantsProductsFromJsonArray(result);

		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();

			Iterator iterator = responses.iterator();
			MerchantsProduct merchantsProduct = null;
			while (iterator.hasNext()) {
				merchantsProduct = (MerchantsProduct) iterator.next();
				showProducts.add(merchantsProduct);
				allProducts.add(merchantsProduct);
			}

			// Example: a refresh of 10 products sets nextPage to 2; a load-more returning 4
			// products raises it to 3 and shows all 14.
			nextPage = firstPage + 1;
			break;
		case LoadMore:

			iterator = responses.iterator();
			while (iterator.hasNext()) {
				merchantsProduct = (MerchantsProduct) iterator.next();
				allProducts.add(merchantsProduct);
			}

			if (responses.size() > 0) {
				nextPage++;
				showProducts.clear();
				iterator = allProducts.iterator();
				while (iterator.hasNext()) {
					merchantsProduct = (MerchantsProduct) iterator.next();
					showProducts.add(merchantsProduct);
				}
			}
			break;

		default:
			break;
		}

		notifyAdapter();

		afterOperationList(null);
	}

	/**
	 * Sends nothing when not logged in; an open pull gesture is then closed at once.
	 */
	public void getUserAssets(final boolean isShowDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		if (DalratorLoginAdapter.hasLogin()) {
			Task_Body_JsonEntity taskBodyTaskFromJsonEntity = new Task_Body_JsonEntity(
					context);
			taskBodyTaskFromJsonEntity.hideDialog(isShowDialog);
			// The page number goes in the query string; for example, a load-more with nextPage 3
			// builds a URL ending in ?page=3.
			taskBodyTaskFromJsonEntity.setRequestUrl(DalratorConfSetting.CR_get_All_product + "?"
					+ "page" + "=" + getCurrentPage(), null);
			taskBodyTaskFromJsonEntity
					.setResponseListener(new BaseTask.ResponseListener() {

						@Override
						public void onSuccess(String response) {

							notifySuccessResult(response);

							afterOperationList(pullToRefreshLayout);
						}

						@Override
						public void onFailed(String response) {

							notifyFailedResult();

							afterOperationList(pullToRefreshLayout);
						}
					});
			taskBodyTaskFromJsonEntity.executeFirst(taskTag);
		} else {
			afterOperationList(pullToRefreshLayout);
		}
	}

	/**
	 * Only sets the title from the transaction's item; no fetch is started here.
	 */
	public void setAndStart(AyTransaction ayTransaction) {
		item = MousekeTools
				.getItemWithTransaction(ayTransaction);
		if (item != null) {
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
		// Hides the no-data view until the next result decides it again.
		hideNodataLayout();
	}
}
