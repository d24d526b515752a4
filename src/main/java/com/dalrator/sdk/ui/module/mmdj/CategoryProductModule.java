/*
 * Shows a grid of products fetched from the server, filtered by category, sorted, and taken from
 * the current page. setAndStart configures the module, installs the adapter over showList and
 * sends the first request. Pull-to-refresh goes through getData, which sends the same request but
 * passes the layout so it can be finished afterwards. Each response is parsed into a product list
 * and passed to notifySuccessResult; a failure calls notifyFailedResult.
 * afterOperationList(layout) runs in both cases.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.refreshgrid.GridViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryProductModule extends GridViewModule {
	public CategoryProductModule(Context context) {
		super(context);
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void getData(boolean hideDialog, final PullToRefreshLayout layout) {
		getProducts(hideDialog, layout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		showSlide(true);
		canAddBg(true);
		syncShareBoxData(false);
		// The display flags are set before the base setup runs, and the adapter is created after
		// it and before the first request, so the products from getProducts have an adapter over
		// showList.
		super.setAndStart(transaction);
		setListAdapter(new MMDJBluetwinsAdapter(showList));
		// The first load has no pull-to-refresh layout, so null is passed on and later forwarded
		// to afterOperationList.
		getProducts(false, null);
	}

	public void getProducts(boolean hideDialog, final PullToRefreshLayout layout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The request body is built from the module's current filter, sort order and page number,
		// so the same method serves the first load and each refresh.
		JSONObject jsonObject = TaskJsonBody
				.json_GetProductWithCategoryIds(getFilter(true), getSortWith(),
						getCurrentPage());
		task.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, jsonObject);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String content) {
				// This starts as an empty list, so a non-JSON body, a missing "options" key or a
				// JSONException still calls notifySuccessResult, with zero products.
				List<MerchantsProduct> merchantsProducts = new ArrayList<MerchantsProduct>();
				try {
					if (MousekeTools.isJsonString(content)) {
						JSONObject productsResultObject = new JSONObject(
								content);
						if (productsResultObject.has("options")) {
							String products_p = productsResultObject
									.getString("options");
							merchantsProducts = MerchantsProduct
									.getMerchantsProductsFromStr(products_p);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				notifySuccessResult(merchantsProducts);
				afterOperationList(layout);
			}

			@Override
			public void onFailed(String error) {
				notifyFailedResult();
				afterOperationList(layout);
			}
		});
		task.executeFirst(taskTag);
	}
}
