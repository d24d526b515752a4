/*
 * Shows the logged-in user's favourite products, fetched from the server. setAndStart either shows
 * the login UI or calls getCollections, and loginSuccess calls getCollections once the user has
 * logged in. getCollections loads the user's collections and takes the value of the first
 * lazy-boss product favourite collection. It wraps that value as "productIds=[...]" and passes it
 * to getAllFavoriteProducts, which queries products by id and feeds the result to the adapter.
 * chekData then shows or hides the no-data layout based on showProducts. setAndStart starts the
 * request before initMainLayout, while the callbacks use productAdapter, which initMainLayout
 * creates.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsProductAdapter;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.view.RefreshListView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class MMDJFavoriteProductModule extends SpotliveModule {

	/**
	 * Each new result replaces this list rather than filling it, and the new list is handed to the
	 * adapter.
	 */
	List showProducts;

	public MMDJFavoriteProductModule(Context context) {
		super(context);
		operator = new CollectionOperator(context);
		responseCollections = new ArrayList();
		listView = new RefreshListView(context);
		showProducts = new ArrayList();
		operator.hideDialog(false);
	}

	final void chekData() {
		// A null list and an empty list both count as no data and show the "暂无收藏" text.
		if (showProducts == null || showProducts.size() <= 0) {
			showNodataLayout();
			setNodataDesc("暂无收藏");
		} else {
			hideNodataLayout();
		}
	}

	final void getAllFavoriteProducts(String ids) {
		// A null id string sends no request and leaves the no-data layout as it was.
		if (ids == null) {
			return;
		}
		// 7: 按商品id查询
		MerchantsTask merchantsTask = new MerchantsTask(context, "22", 7,
				ids, -1);
		merchantsTask.hideDialog(false);
		merchantsTask
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String result) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							// The list is replaced only when the response has "options"; otherwise
							// the previous products stay.
							if (jsonObject.has("options")) {
								showProducts = MerchantsProduct
										.getMerchantsProductsFromStr(jsonObject
												.getString("options"));
								productAdapter.setProducts(showProducts);
								productAdapter.notifyDatas();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Runs after parsing even when a JSONException was caught, so the no-data
						// state matches whatever showProducts now holds.
						chekData();
					}

					@Override
					public void onFailed() {
						chekData();
					}
				});
		merchantsTask.execute();
	}

	private CollectionOperator operator;

	private void getCollections() {
		operator
				.getResponse(
						context,
						new CollectionOperator.CollectionResultListener() {
							@Override
							public void onSuccess(String result) {
								// The old list is cleared before the field is pointed at the newly
								// parsed list.
								responseCollections.clear();
								responseCollections = ShunfengcheCollection
										.getShunfengcheCollections(result);
								// With no collections at all, only the no-data check runs, and
								// showProducts keeps its previous contents.
								if (responseCollections.size() == 0) {
									chekData();
									return;
								}
								// Reset so that an id string from an earlier response is not
								// reused when no matching collection is found now.
								favoriteProductIds = null;
								for (Object o : responseCollections) {
									ShunfengcheCollection shunfengcheCollection = (ShunfengcheCollection) o;
									if (shunfengcheCollection
											.isLazyBossProductFavoriteCollection()) {
										favoriteProductIds = shunfengcheCollection
												.getValue();
										// The first matching collection wins, and any later ones
										// are ignored.
										break;
									}
								}
								// If no such collection exists, the list is emptied and no request
								// is sent.
								if (favoriteProductIds == null) {
									showProducts = new ArrayList();
									productAdapter.setProducts(showProducts);
									productAdapter.notifyDatas();
									chekData();
									return;
								}
								// A collection value v becomes the query string "productIds=[v]".
								StringBuffer idString = new StringBuffer(
										"productIds=[").append(
										favoriteProductIds);
								idString.append("]");
								getAllFavoriteProducts(idString.toString());
							}

							@Override
							public void onFailed(String msg) {

							}
						});
	}

	String favoriteProductIds;
	MMMerchantsProductAdapter productAdapter;
	List responseCollections;

	private void initMainLayout() {
		currentLayout.addView(listView, params);
		productAdapter = new MMMerchantsProductAdapter(showProducts);
		listView.setAdapter(productAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView parent,
					View view, int position, long id) {
				if (!AvoidDoubleClick.clickAble())
					return;
				if (showProducts == null) {
					return;
				}
				// The position is shifted by the header count so that it indexes into
				// showProducts.
				int pos = position - listView.getHeaderViewsCount();
				MerchantsProduct.showProductDetailsById(context,
						((MerchantsProduct) showProducts.get(pos)).getId() + "");
			}
		});
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		// The favourites are fetched only once the login has succeeded.
		getCollections();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		setTitle("我的收藏");
		// When login is needed, the login UI is shown and UserInfoModule.isLogining is set;
		// otherwise collections are fetched right away.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getCollections();
		}
		// Runs in both branches, after any request has been started.
		initMainLayout();

	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The login UI is shown or hidden on every resume to match the current login state.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

}
