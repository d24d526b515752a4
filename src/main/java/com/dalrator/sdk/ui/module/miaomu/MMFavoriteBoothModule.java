/*
 * Shows a pull-to-refresh list of the user's favorite booths, with an empty-state message when
 * there are none. setAndStart builds the list and adapter first, then getCollections fetches the
 * user's collections and takes the value of the first entry flagged as a booth favorite. A
 * non-empty value is sent as a boothIds=[...] query through getAllFavoriteBooths, whose response
 * replaces showBooths. Every outcome path ends in chekData, which switches the empty state and
 * stops the refresh indicator.
 */
package com.dalrator.sdk.ui.module.miaomu;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MMFavoriteBoothModule extends SpotliveModule {

	/**
	 * Created in initMainLayout; the collection and merchant callbacks dereference it, so
	 * setAndStart must build the layout before the first fetch.
	 */
	MMMerchantAdapter mmMerchantAdapter;
	/**
	 * Reset to empty on each successful collection fetch; a value of 3,7 becomes the query string
	 * boothIds=[3,7].
	 */
	String favoriteBoothtIds = "";
	private CollectionOperator operator;
	List responseCollections;
	/**
	 * Backs both the adapter and item clicks; replaced wholesale by each merchant response rather
	 * than appended to.
	 */
	List showBooths;
	private int iconWidth;
	private int layoutPad;

	public MMFavoriteBoothModule(Context context) {
		super(context);
		operator = new CollectionOperator(context);
		responseCollections = new ArrayList();
		listView = new RefreshListView(context);
		showBooths = new ArrayList();
		operator.hideDialog(false);
		// With a 1080 px screen, icons are 270 px wide and padding is 13 px, because 1080/80
		// truncates under integer division.
		iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 80;
	}

	/**
	 * Called after every fetch outcome, including failures, so the refresh spinner never stays
	 * active.
	 */
	final void chekData() {
		if (showBooths != null && showBooths.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无收藏的内容");
		}
		if (listView != null)
			listView.onRefreshComplete();
	}

	final void getAllFavoriteBooths(String boothIds, boolean hideDialog) {
		if (boothIds != null) {
			MerchantsTask task = new MerchantsTask(context, "22", 4, boothIds, -1);
			task.hideDialog(hideDialog);
			task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

				@Override
				public void onStart() {
				}

				@Override
				public void onSuccess(String response) {
					try {
						JSONObject object = new JSONObject(response);
						// A response without options leaves the previous list showing, but the
						// empty-state check still runs.
						if (object.has("options")) {
							showBooths = Merchants.getMerchants(object.getString("options"));
							mmMerchantAdapter.setItems(showBooths);
							mmMerchantAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Runs even after a JSON parse error, so the refresh still completes.
					chekData();
				}

				@Override
				public void onFailed() {
					chekData();
				}
			});
			task.execute();
		}
	}

	final void getCollections(boolean hideDialog) {
		operator.hideDialog(hideDialog);
		operator.getResponse(context, new CollectionOperator.CollectionResultListener() {

			@Override
			public void onSuccess(String response) {
				responseCollections.clear();
				// The old list is cleared before being swapped out; from here on the field holds
				// the freshly parsed list.
				responseCollections = ShunfengcheCollection.getShunfengcheCollections(response);
				favoriteBoothtIds = "";
				if (responseCollections.size() != 0) {
					// Only the first booth-favorite entry counts; any later matching entries are
					// ignored.
					for (ShunfengcheCollection collection : (List<ShunfengcheCollection>) responseCollections) {
						if (collection.isLazyBossBoothFavoriteCollection()) {
							favoriteBoothtIds = collection.getValue();
							break;
						}
					}
					// No favorite entry, or an empty value, empties the list without making a
					// merchant request.
					if (favoriteBoothtIds == null || "".equals(favoriteBoothtIds)) {
						showBooths.clear();
						mmMerchantAdapter.setItems(showBooths);
						mmMerchantAdapter.notifyDataSetChanged();
						chekData();
					} else {
						StringBuffer buffer = new StringBuffer();
						buffer.append("boothIds").append("=[").append(favoriteBoothtIds).append("]");
						// The dialog flag is passed through, so a pull-to-refresh keeps the
						// merchant request silent too.
						getAllFavoriteBooths(buffer.toString(), hideDialog);
					}
				} else {
					showBooths.clear();
					mmMerchantAdapter.setItems(showBooths);
					mmMerchantAdapter.notifyDataSetChanged();
					chekData();
				}
			}

			@Override
			public void onFailed(String response) {
				chekData();
			}
		});
	}

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		mmMerchantAdapter = new MMMerchantAdapter(context, iconWidth, layoutPad);
		mmMerchantAdapter.hideAddress(!CurrentApp.currentAppIsMiaomu());
		mmMerchantAdapter.hideRightIcon(!CurrentApp.currentAppIsMiaomu());
		mmMerchantAdapter.setItems(showBooths);
		listView.setAdapter(mmMerchantAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps are ignored during a refresh, because showBooths may be replaced
				// mid-update.
				if (listView.isRefreshing())
					return;
				if (showBooths.size() == 0)
					return;
				// List positions include header rows; with one header, a tap at position 1 maps to
				// booth index 0.
				position = position - listView.getHeaderViewsCount();
				Merchants booth = (Merchants) showBooths.get(position);
				booth.showBoothDetailsBySpotlayout(context);
			}
		});
		listView.setOnRefreshListener(new RefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Refreshes always hide the progress dialog, because the list's own indicator is
				// already showing.
				getCollections(true);
			}
		});
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		setTitle("我的收藏");
		initMainLayout();
		// Only this first load shows the progress dialog.
		getCollections(false);
	}
}
