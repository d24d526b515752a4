/*
 * A pull-to-refresh list of products fetched by filter, sort and page, shown through
 * LazyBossAttrProductAdapter. setAndStart prepares the base module and derives defaultKey from the
 * transaction's item and the static cateName. It then wires the adapter's cart callback and can
 * switch the adapter into edit mode before requesting the first page. getData sends the same
 * request on refresh or paging, and each response's "options" field is parsed into
 * MerchantsProduct items for notifySuccessResult.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 热卖，品类，商品列表 
 * 
 */
public class LazyBossSearchProductsModule extends ListViewModule {
	/**
	 * This static field is shared by every instance and read in initDefaultKey during setAndStart,
	 * so it must be set before that call to affect defaultKey.
	 */
	public static String cateName;

	private LazyBossAttrProductAdapter lbProductAdapter;

	public LazyBossSearchProductsModule(Context context) {
		super(context);
	}

	@Override
	public View initCustomHeadView() {
		return null;
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		syncShareBoxData(false);
		super.setAndStart(ayTransaction);
		// 初始化默认属性里面的key
		initDefaultKey(MousekeTools.getItemWithTransaction(ayTransaction));

		lbProductAdapter = new LazyBossAttrProductAdapter(showList);
		lbProductAdapter
				.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {
					@Override
					public void onUpdateCate() {
						// The cart count update is skipped whenever AvoidDoubleClick.clickAble()
						// returns false, and also when cat is null.
						if (!AvoidDoubleClick.clickAble()) {
							return;
						}
						if (cat != null) {
							cat.updateShoppingCatNum();
						}
					}
				});
		// Edit mode is enabled only when the module's object is a JSONObject with
		// transmitKeywords_editProduct true; optBoolean yields false when the key is absent.
		if (getObject() instanceof JSONObject && ((JSONObject) getObject()).optBoolean("transmitKeywords_editProduct"))
			lbProductAdapter.canEditProductDetails();
		setListAdapter(lbProductAdapter);
		// When showHistorySoon is true, no request is started here.
		if (!showHistorySoon) {
			getDataByFilterAndSortWith(false, true, null);
		}
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The adapter is null until setAndStart has run, so a resume before that does nothing
		// extra.
		if (lbProductAdapter != null) {
			lbProductAdapter.notifyDatas();
		}
	}

	private void initDefaultKey(Item item) {
		if (item == null) {
			return;
		}
		// With cateName "Shoes" and option7 "red", defaultKey becomes "Shoes|red". When cateName
		// is null, or option7 is empty or JSON text, defaultKey is left unchanged.
		String key = item.getOption7();
		if (key == null || "".equals(key)) {
			return;
		}
		if (MousekeTools.isJsonString(key)) {
			return;
		} else {
			if (cateName != null) {
				defaultKey = cateName + "|" + key;
			}
		}
	}

	/**
	 * 热卖，品类，商品列表
	 */
	private void getCategoryData(boolean hideDialog,
			final PullToRefreshLayout refreshLayout) {
		String filter = getFilter(true);
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// This body holds only the filter, the sort and the page; no transaction id is passed.
		JSONObject path = TaskJsonBody.json_GetProductsByFilter(filter,
				getSortWith(), getCurrentPage());
		task.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, path);
		task.hideDialog(hideDialog);
		task.setResponseListener(new BaseTask.ResponseListener() {
			// refreshLayout is null for the first load from setAndStart, and afterOperationList
			// receives it in both outcomes.
			@Override
			public void onSuccess(String result) {
				String options = getGoodsStr(result);
				List<MerchantsProduct> products = MerchantsProduct
						.getMerchantsProductsFromStr(options);
				notifySuccessResult(products);
				afterOperationList(refreshLayout);
			}

			@Override
			public void onFailed(String error) {
				notifyFailedResult();
				afterOperationList(refreshLayout);
			}
		});
		task.execute();
	}

	/**
	 * Returns the "options" string, or null when the key is absent or the result does not parse as
	 * JSON.
	 */
	final String getGoodsStr(String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			if (jsonObj.has("options")) {
				return jsonObj.getString("options");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void getData(boolean hideDialog, PullToRefreshLayout refreshLayout) {
		getCategoryData(hideDialog, refreshLayout);
	}

}
