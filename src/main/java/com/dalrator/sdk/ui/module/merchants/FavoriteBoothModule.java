/*
 * Shows the signed-in user's favorite booths in a refreshable list, asking for login first when
 * the module requires it. After login or start-up, getCollections fetches the user's collections
 * and picks the first booth-favorite entry. Its value is sent to getAllFavoriteBooths, which loads
 * the booth records into showBooths and the adapter. Both the adapter and the "no favorites"
 * layout are refreshed from callbacks, so initMainLayout must have created boothAdapter before
 * those callbacks run.
 */
package com.dalrator.sdk.ui.module.merchants;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class FavoriteBoothModule extends SpotliveModule {
	private CollectionOperator operator;
	/**
	 * Replaced wholesale by each successful collection response, not updated in place.
	 */
	List responseCollections;
	String favoriteBoothIds;
	/**
	 * Shared by the adapter and the click handler, so a click position indexes the same list the
	 * adapter shows.
	 */
	List showBooths;
	MMMerchantAdapter boothAdapter;

	public FavoriteBoothModule(Context context) {
		super(context);
		operator = new CollectionOperator(context);
		responseCollections = new ArrayList();
		listView = new RefreshListView(context);
		showBooths = new ArrayList();
		// Passing false to hideDialog on both the operator and the merchants task keeps their
		// requests from showing a dialog while this list loads.
		operator.hideDialog(false);
	}

	/**
	 * Shows the "no favorites" layout when showBooths is null or empty, and hides it otherwise.
	 */
	final void chekData() {
		if (showBooths != null && showBooths.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无收藏");
		}
	}

	/**
	 * Does nothing when given null; otherwise the result is applied only if the response has an
	 * "options" key, and the empty-state check runs on success, parse error and failure alike.
	 */
	final void getAllFavoriteBooths(String favoriteBoothIds) {
		if (favoriteBoothIds != null) {
			MerchantsTask mTask = new MerchantsTask(context,
					"22", 4, favoriteBoothIds, -1);
			mTask.hideDialog(false);
			mTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject jo = new JSONObject(response);
						if (jo.has("options")) {
							// Replaces the list reference, so the adapter must be handed the new
							// list, not just notified.
							showBooths = Merchants.getMerchants(jo
									.getString("options"));
							boothAdapter.setItems(showBooths);
							boothAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					chekData();
				}

				@Override
				public void onFailed() {
					chekData();
				}
			});
			mTask.execute();
		}
	}

	private void getCollections() {
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {

			@Override
			public void onSuccess(String result) {
				// When the parsed result is empty, the method returns before touching showBooths,
				// so the adapter keeps whatever it showed before.
				responseCollections.clear();
				responseCollections = ShunfengcheCollection
						.getShunfengcheCollections(result);
				if (responseCollections.size() == 0) {
					chekData();
					return;
				}
				favoriteBoothIds = null;
				// Only the first matching collection is used; later booth-favorite entries are
				// ignored.
				for (ShunfengcheCollection collection : (List<ShunfengcheCollection>) responseCollections) {
					if (collection.isLazyBossBoothFavoriteCollection()) {
						favoriteBoothIds = collection.getValue();
						break;
					}
				}
				// The value found above is wrapped as "boothIds=[...]"; when no collection matched
				// the list is emptied and no request is sent.
				if (favoriteBoothIds == null) {
					showBooths = new ArrayList();
					boothAdapter.setItems(showBooths);
					boothAdapter.notifyDataSetChanged();
					chekData();
					return;
				}
				StringBuffer sbuf = new StringBuffer().append("boothIds=[")
						.append(favoriteBoothIds).append("]");
				getAllFavoriteBooths(sbuf.toString());
			}

			@Override
			public void onFailed(String result) {
			}
		});
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	private void initMainLayout() {
		// On a 1080-pixel-wide screen this gives rows 216 pixels high and a 13-pixel divider,
		// because integer division drops the remainder of 1080 / 80.
		int adapterItemHeight = SpotliveTabBarRootActivity.getScreenWidth() / 5;
		int dividerHeight = SpotliveTabBarRootActivity.getScreenWidth() / 80;

		currentLayout.addView(listView, params);
		boothAdapter = new MMMerchantAdapter(context,
				adapterItemHeight, dividerHeight);
		boothAdapter.setItems(showBooths);
		listView.setAdapter(boothAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (AvoidDoubleClick.clickAble() && showBooths != null) {
					// 减去列表头部视图的数量
					position = position - listView.getHeaderViewsCount();
					Merchants merchant = (Merchants) showBooths
							.get(position);
					merchant.showBoothDetailsBySpotlayout(context);
				}
			}

		});
	}

	@Override
	public void loginSuccess() {
		// Reloads favorites once login completes, since setAndStart skipped the fetch while logged
		// out.
		super.loginSuccess();
		getCollections();
	}

	@Override
	public void setAndStart(AyTransaction mat) {
		transaction = mat;
		setTitle("我的收藏");
		// 判断当前模块是否需要登录
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			// 展示登录的界面
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getCollections();
		}
		// Runs in both branches, so the list and adapter exist before any collection callback sets
		// items on boothAdapter.
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		// Re-checks login on each resume so the login screen follows the current session.
		super.spotliveOnResume();
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}
}
