/*
 * Shows the signed-in user's favorite products as a list, with a shopping cart button in the title
 * bar. setAndStart either shows the login screen or fetches the user's collections. loginSuccess
 * fetches them later if login was needed. The first collection marked as a product favorite gives
 * a list of ids, which is wrapped as "productIds=[...]" and sent through a MerchantsTask. The
 * "options" in its response are parsed into showProducts and handed to the adapter. chekData then
 * switches between the list and the empty-state layout based on showProducts.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.collection.CollectionOperator;
import com.dalrator.sdk.tools.collection.ShunfengcheCollection;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.userinfo.UserInfoModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LazyBossFavoriteProductModule extends SpotliveModule {
	public LazyBossFavoriteProductModule(Context context) {
		super(context);
		operator = new CollectionOperator(context);
		responseCollections = new ArrayList<ShunfengcheCollection>();
		listView = new RefreshListView(context);
		showProducts = new ArrayList<MerchantsProduct>();
		// Passes false to the operator's hideDialog setting.
		operator.hideDialog(false);
	}

	private CollectionOperator operator;
	List responseCollections;
	String favoriteProductIds;
	List showProducts;
	LazyBossAttrProductAdapter lbProductAdapter;
	ShoppingCatButton cat;
	private RelativeLayout.LayoutParams catP;

	/**
	 * Shows the empty-state layout with its text when showProducts is null or empty, and hides it
	 * otherwise.
	 */
	final void chekData() {
		if (showProducts != null && showProducts.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无收藏");
		}
	}

	/**
	 * A null ids string returns at once, leaving the list and the empty-state layout unchanged.
	 */
	final void getAllFavoriteProducts(String ids) {
		if (null == ids) {
			return;
		}
		// The request body is the ids string built in getCollections. The other constructor
		// arguments are passed as they are.
		MerchantsTask task = new MerchantsTask(context, "22", 7, ids, -1);
		task.hideDialog(false);
		task
				.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onSuccess(String response) {
						try {
							JSONObject originJson = new JSONObject(response);
							// A response without "options" keeps the previous products. A parse
							// error is printed, and chekData still runs afterwards in both cases.
							if (originJson.has("options")) {
								showProducts = MerchantsProduct
										.getMerchantsProductsFromStr(originJson
												.getString("options"));
								lbProductAdapter.setProducts(showProducts);
								lbProductAdapter.notifyDatas();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						chekData();
					}

					@Override
					public void onFailed() {
						chekData();
					}
				});
		task.execute();
	}

	private void getCollections() {
		operator
				.getResponse(
						context,
						new CollectionOperator.CollectionResultListener() {

							@Override
							public void onSuccess(String info) {
								// The old list is cleared and then replaced by the newly parsed
								// one.
								responseCollections.clear();
								responseCollections = ShunfengcheCollection
										.getShunfengcheCollections(info);
								// When there are no collections, showProducts is left as it is and
								// only the empty-state check runs again.
								if (responseCollections.size() == 0) {
									chekData();
									return;
								}
								// Only the first product-favorite collection is used. If none is
								// found, the list is emptied and no request is sent.
								favoriteProductIds = null;
								for (Iterator iterator = responseCollections
										.iterator(); iterator.hasNext();) {
									ShunfengcheCollection collection = (ShunfengcheCollection) iterator
											.next();
									if (collection
											.isLazyBossProductFavoriteCollection()) {
										favoriteProductIds = collection
												.getValue();
										break;
									}
								}
								if (favoriteProductIds == null) {
									showProducts = new ArrayList();
									lbProductAdapter.setProducts(showProducts);
									lbProductAdapter.notifyDatas();
									chekData();
									return;
								}
								// For example, a collection value of "12,34" produces the request
								// "productIds=[12,34]".
								StringBuffer sb = new StringBuffer();
								sb.append("productIds=")
										.append("[" + favoriteProductIds + "]");
								getAllFavoriteProducts(sb.toString());
							}

							// A failed collections request changes nothing on screen.
							@Override
							public void onFailed(String errorMsg) {
							}
						});
	}

	/**
	 * The list is added to the module layout before the adapter is created. The adapter is set to
	 * show product details and editable numbers, and every change it reports refreshes the cart
	 * badge.
	 */
	private void initMainLayout() {
		initShoppingCat();
		this.currentLayout.addView(this.listView, this.params);
		lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
		lbProductAdapter.showProductDetailsAndShowEditNum();
		lbProductAdapter
				.setShoppingCatListener(new LazyBossProductFragment.LazyBossShoppingCatListener() {

					@Override
					public void onUpdateCate() {
						if (cat != null) {
							cat.updateShoppingCatNum();
						}
					}
				});
		listView.setAdapter(lbProductAdapter);
	}

	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(A.Y("R.id.title_cat"));
		cat.setVisibility(View.VISIBLE);
		int screenW = SpotliveTabBarRootActivity.getScreenWidth();
		// The cart button is a square 70% of the title height, with margins of one sixtieth of the
		// screen width. For example, a 100 px title and a 1080 px screen give a 70 px button with
		// 18 px margins.
		int margin = screenW / 60;
		int h = DalratorConfSetting.title_height * 7 / 10;
		catP = new RelativeLayout.LayoutParams(h, h);
		catP.setMargins(margin, margin, margin, margin);
		catP.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		catP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(catP);
		// A white title bar gets one cart icon; any other title color gets the other icon.
		if (DalratorConfSetting.app_title_layout_color == Palette.white) {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon"));
		} else {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon_tran"));
		}
		cat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					// Opens the cart module, ignoring taps that come too quickly after the
					// previous one.
					displayNextLevel(null, null, "10032", "", null);
				}
			}
		});
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		getCollections();
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		this.item = MousekeTools.getItemWithTransaction(transaction);
		if (this.item != null)
			setTitle(this.item.getTitle());
		// When login is needed, no collections are fetched here; loginSuccess fetches them after
		// the user signs in. The list is built in either case.
		if (DalratorLoginAdapter.needLogin(transaction, null, true)) {
			showLoginUi();
			UserInfoModule.isLogining = true;
		} else {
			getCollections();
		}
		initMainLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The login screen is shown or hidden again on every resume, based on the current login
		// state.
		if (!DalratorLoginAdapter.hasLogin()) {
			showLoginUi();
		} else {
			hideLoginUi();
		}
		// A non-null cat means initMainLayout has already run, so the adapter exists. The cart
		// count and the rows are then refreshed.
		if (cat != null) {
			cat.updateShoppingCatNum();
			lbProductAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateList() {
		super.updateList();
		// After the base update, the empty-state layout is always hidden.
		hideNodataLayout();
	}

}
