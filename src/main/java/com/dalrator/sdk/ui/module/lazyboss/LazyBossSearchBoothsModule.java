/*
 * A pull-to-refresh list that loads booth records from the server one page at a time and shows
 * them through SearchBoothAdapter. setAndStart prepares the inherited module and then requests the
 * first page, unless showHistorySoon is set. getData, the hook the base list calls on refresh or
 * paging, sends the same request. Each response's "options" field is parsed into Merchants and
 * passed to notifySuccessResult, or notifyFailedResult is called on failure, and
 * afterOperationList runs in both cases.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.refreshlist.ListViewModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.adapter.SearchBoothAdapter;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * 品牌列表
 * 
 */
public class LazyBossSearchBoothsModule extends ListViewModule {

	public LazyBossSearchBoothsModule(Context context) {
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
		// The adapter is bound to the inherited showList.
		setListAdapter(new SearchBoothAdapter(showList));
		// When showHistorySoon is true, no request is started here.
		if (!showHistorySoon) {
			getBooths(false, null);
		}
	}

	/**
	 * 初始化默认属性里面的key
	 */
	private void initDefaultKey(Item item) {
		if (item == null) {
			return;
		}
		// defaultKey is set only when option7 is non-empty and is not JSON text; in every other
		// case it is left unchanged.
		String key = item.getOption7();
		if (key == null || "".equals(key)) {
			return;
		}
		if (MousekeTools.isJsonString(key)) {
			return;
		} else {
			defaultKey = key;
		}
	}

	/**
	 * 获取品牌列表
	 */
	private void getBooths(boolean hideDialog,
			final PullToRefreshLayout refreshLayout) {
		String filter = getFilter(true);
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(context);
		// The filter, the sort, the current page and the transaction id go into the request body
		// together with the literal field list "cloudProducts,booths".
		JSONObject path = TaskJsonBody.json_GetBoothWithAddress(filter,
				getSortWith(), "cloudProducts,booths", getCurrentPage(),
				transaction.getTransactionId());
		task.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, path);
		task.hideDialog(hideDialog);
		// Both callbacks pass refreshLayout to afterOperationList; it is null for the first load
		// started from setAndStart.
		task.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String result) {
				String options = getGoodsStr(result);
				List<Merchants> booths = Merchants
						.getMerchantsFromJsonArray(options);
				notifySuccessResult(booths);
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
	 * Returns the "options" value as a string, or null when that key is missing or the result is
	 * not valid JSON; the caller passes that straight to getMerchantsFromJsonArray.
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
		getBooths(hideDialog, refreshLayout);
	}
}
