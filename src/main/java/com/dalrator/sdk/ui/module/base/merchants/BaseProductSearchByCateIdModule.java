/*
 * Loads the products of one set of category ids page by page and keeps them in two lists for a
 * pull-to-refresh view. setAndStart reads the ids from the transaction's item, and getProducts
 * then posts a request for the page that currentState selects. The response listener passes the
 * body to notifySuccessResult or notifyFailedResult, which update allProducts, showProducts and
 * nextPage, call the subclass's notifyAdapter and toggle the no-data layout. Callers must set
 * currentState before getProducts, since it picks both the page asked for and which pull indicator
 * is finished.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseProductSearchByCateIdModule extends SpotliveModule {
	/**
	 * Stays null until setAndStart finds an item; while null, getProducts sends no request and
	 * only finishes the indicator.
	 */
	private String categoryIds;

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;

	/**
	 * REFRESH or LoadMore; read by getCurrentPage, afterOperationList and notifySuccessResult.
	 */
	public int currentState = REFRESH;

	public int firstPage = 1;
	/**
	 * Next page for a load-more; a refresh resets it to firstPage + 1, so with firstPage 1 it
	 * becomes 2, and each non-empty load-more adds one.
	 */
	public int nextPage = firstPage;
	public List showProducts = new ArrayList();
	public List allProducts = new ArrayList();

	public BaseProductSearchByCateIdModule(Context context) {
		super(context);
	}

	/**
	 * Always updates the no-data layout; with a non-null layout it also ends the refresh or
	 * load-more animation that matches currentState.
	 */
	final void afterOperationList(PullToRefreshLayout refreshLayout) {
		checkForums();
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
			setNodataDesc("暂无数据");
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
			page = nextPage;
			break;
		}
		return page;
	}

	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	final void notifySuccessResult(String resultAy) {
		List ayList = new ArrayList();
		try {
			JSONObject object = new JSONObject(resultAy);
			if (object.has("options")) {
				String options = object.getString("options");
				ayList = MerchantsProduct.getMerchantsProductsFromStr(options);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A missing "options" key or bad JSON leaves ayList empty, so a REFRESH then clears both
		// lists and the no-data layout appears.
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (Object obProduct : ayList) {
				MerchantsProduct ayProduct = (MerchantsProduct) obProduct;
				showProducts.add(ayProduct);
				allProducts.add(ayProduct);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			// New products whose id already appears in allProducts are skipped.
			for (Object obProduct : ayList) {
				MerchantsProduct ayProduct = (MerchantsProduct) obProduct;
				boolean known = false;

				for (Object object2 : allProducts) {
					MerchantsProduct product = (MerchantsProduct) object2;
					if (ayProduct.getId() == product.getId()) {
						known = true;
					}
				}
				if (!known) {
					allProducts.add(ayProduct);
				}
			}
			// An empty page leaves nextPage where it is, so the next load-more asks for the same
			// page.
			if (ayList.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (Object obProduct : allProducts) {
					MerchantsProduct ayProduct = (MerchantsProduct) obProduct;
					showProducts.add(ayProduct);
				}
			}
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	public void getProducts(final boolean hideDialog,
			final PullToRefreshLayout refreshLayout) {
		if (categoryIds == null) {
			// Without category ids no request is sent, but the pull indicator is still ended so it
			// does not stay open.
			afterOperationList(refreshLayout);
		} else {
			Task_Body_JsonEntity entity = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = TaskJsonBody
					.json_GetProductWithCategoryIds("categoryIds="
							+ categoryIds, null, getCurrentPage());
			entity.hideDialog(hideDialog);
			entity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate,
					jsonObject);
			entity.setResponseListener(new BaseTask.ResponseListener() {

				@Override
				public void onSuccess(String result) {
					notifySuccessResult(result);
					// notifySuccessResult already ran afterOperationList with null, which only
					// updated the no-data layout; this call also ends the indicator.
					afterOperationList(refreshLayout);
				}

				@Override
				public void onFailed(String result) {
					notifyFailedResult();
					afterOperationList(refreshLayout);
				}
			});
			entity.execute();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		item = MousekeTools.getItemWithTransaction(transaction);
		if (null != item) {
			setTitle(item.getTitle());
			// The category ids come from the item's option8.
			categoryIds = item.getOption8();
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
	}

	public abstract void notifyAdapter();

}
