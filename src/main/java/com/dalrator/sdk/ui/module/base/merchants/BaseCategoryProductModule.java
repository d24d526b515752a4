/*
 * Loads products for a set of category ids into a pull-to-refresh list and can add a shopping-cart
 * button to the title bar. setAndStart reads the title, category ids and cart flag from the
 * transaction's item. getProducts lets the subclass reset categoryIds, then requests the current
 * page. The result is parsed, handed to runOnSapeBoothDetails, merged into allProducts and
 * showProducts by currentState as in a refresh-or-append pager, and the subclass redraws in
 * notifyAdapter.
 */
package com.dalrator.sdk.ui.module.base.merchants;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseCategoryProductModule extends SpotliveModule {

	public int currentState;

	public static final int REFRESH = 1;
	public static final int LoadMore = 2;

	public int firstPage = 1;
	public int nextPage = firstPage;

	public ShoppingCatButton cat;

	public String categoryIds;
	/**
	 * When true, checkForums leaves the no-data layout alone; setAndStart always sets it to true.
	 */
	boolean neverShow = false;

	public BaseCategoryProductModule(Context context) {
		super(context);
		currentState = REFRESH;
	}

	public List<MerchantsProduct> showProducts = new ArrayList<MerchantsProduct>();
	public List allProducts = new ArrayList();

	public PullableListView pullableListView;

	public MerchantsProduct appointProduct;
	protected PullToRefreshLayout refreshLayout;
	/**
	 * Decides whether setAndStart runs the parent's setAndStart or only stores the transaction, so
	 * syncShareBoxData(false) must be called before setAndStart to take effect.
	 */
	private boolean syncShareBoxData = true;
	public boolean showCat = false;

	@Override
	public void setAndStart(AyTransaction transaction) {
		if (syncShareBoxData)
			super.setAndStart(transaction);
		else
			this.transaction = transaction;
		neverShowNoDataLayout(true);
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
			// Kept for getProducts, which sends it as the text after "categoryIds=".
			categoryIds = item.getOption8();
			// The cart is shown only when option7 equals this exact text.
			if (item != null && item.getOption7().equals("右上角添加购物车")) {
				showCat = true;
			} 
		}
		if (showCat) {
			initShoppingCat();
		}
	}

	private void initShoppingCat() {
		cat = (ShoppingCatButton) findViewById(A.Y("R.id.title_cat"));
		cat.setVisibility(View.VISIBLE);
		// Margin is a sixtieth of the screen width and the button side is 70% of the title height
		// in integer maths, e.g. width 1080 gives 18 and title height 100 gives 70.
		int catMargin = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		int widthHeight = DalratorConfSetting.title_height * 7 / 10;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(widthHeight, widthHeight);
		params.setMargins(catMargin, catMargin, catMargin, catMargin);
		params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		cat.setLayoutParams(params);
		// Chooses between the two cart icons by comparing the title bar colour with Palette.white.
		if (DalratorConfSetting.app_title_layout_color == Palette.white) {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon"));
		} else {
			cat.setShoppingCatImage(A.Y("R.drawable.jdshop_cat_icon_tran"));
		}

		cat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores clicks that AvoidDoubleClick rejects, so rapid taps open the next level
				// once.
				if (AvoidDoubleClick.clickAble()) {
					displayNextLevel(null, null, "10032", "", null);
				}
			}
		});
	}

	final void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	final void notifySuccessResult(String result) {
		List productList = new ArrayList();
		try {
			// Only a JSON result with an "options" field yields products; anything else leaves
			// productList empty and is handled as an empty page.
			if (MousekeTools.isJsonString(result)) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.has("options")) {
					String merchantsListString = jsonObject.getString("options");
					productList = MerchantsProduct.getMerchantsProductsFromStr(merchantsListString);
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// The subclass sees the raw page before it is merged or checked for duplicates.
		runOnSapeBoothDetails(productList);

		// Marks the end of the list when a page comes back empty. This relies on refreshLayout
		// having been set, as nothing in this class assigns it.
		refreshLayout.isTheEnd = productList.size() == 0;
		switch (currentState) {
		case REFRESH: {
			allProducts.clear();
			showProducts.clear();
			for (Iterator iterator = productList.iterator(); iterator.hasNext();) {
				MerchantsProduct np = (MerchantsProduct) iterator.next();
				showProducts.add(np);
				allProducts.add(np);
			}
			nextPage = firstPage + 1;
		}
			break;
		case LoadMore: {
			int mFlag = 0;
			for (Iterator iterator = productList.iterator(); iterator.hasNext();) {
				MerchantsProduct np = (MerchantsProduct) iterator.next();
				Iterator iterator_1 = showProducts.iterator();
				while (iterator_1.hasNext()) {
					MerchantsProduct nt = (MerchantsProduct) iterator_1.next();
					// Ids are compared with ==, and any match counts as an overlap.
					if (np.getId() == nt.getId()) {
						mFlag++;
					}
				}
			}
			// Same rule as for booths: a page is appended and nextPage raised only if it is
			// non-empty and repeats no shown id; otherwise the page is discarded.
			if (productList.size() > 0 && mFlag == 0) {
				nextPage++;
				allProducts.addAll(productList);
				showProducts.clear();
				for (Iterator iterator = allProducts.iterator(); iterator.hasNext();) {
					MerchantsProduct np = (MerchantsProduct) iterator.next();
					showProducts.add(np);
				}
			}
		}
			break;

		default:
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	protected abstract void runOnSapeBoothDetails(List<MerchantsProduct> productList);

	final void afterOperationList(final PullToRefreshLayout pullToRefreshLayout) {
		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH: {
				pullToRefreshLayout.refreshFinish(0);
			}
				break;
			case LoadMore: {
				pullToRefreshLayout.loadmoreFinish(0);
			}
				break;

			default:
				break;
			}
		}
	}

	private void checkForums() {
		// With neverShow set, an empty list shows no empty-data message.
		if (!neverShow) {
			if (showProducts != null && showProducts.size() > 0) {
				hideNodataLayout();
			} else {
				showNodataLayout();
				setNodataDesc("暂无数据");
			}
		}
	}

	public abstract void resetCategoryIds();

	public void getProducts(final boolean hideProgress, final PullToRefreshLayout pullToRefreshLayout) {
		// Runs first so the subclass can change categoryIds; if it ends null, no request is sent
		// and a pending pull is never finished.
		resetCategoryIds();
		if (categoryIds != null) {
			Task_Body_JsonEntity task_Body_JsonEntity = new Task_Body_JsonEntity(context);
			JSONObject jsonObject = TaskJsonBody.json_GetProductWithCategoryIds("categoryIds=" + categoryIds, null, getCurrentPage());
			task_Body_JsonEntity.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, jsonObject);
			task_Body_JsonEntity.hideDialog(hideProgress);
			task_Body_JsonEntity.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onSuccess(String result) {
					notifySuccessResult(result);
					afterOperationList(pullToRefreshLayout);
				}

				@Override
				public void onFailed(String error) {
					notifyFailedResult();
					afterOperationList(pullToRefreshLayout);
				}
			});
			task_Body_JsonEntity.executeFirst(taskTag);
		}
	}

	protected void syncShareBoxData(boolean syncShareBoxData) {
		this.syncShareBoxData = syncShareBoxData;
	}

	private int getCurrentPage() {
		int page = 0;
		switch (currentState) {
		case REFRESH:
			page = firstPage;
			break;
		case LoadMore:
			page = nextPage;
			break;
		default:
			break;
		}
		return page;
	}

	public void neverShowNoDataLayout(boolean neverShow) {
		this.neverShow = neverShow;
	}

	public abstract void notifyAdapter();

	@Override
	public void updateList() {
		super.updateList();
		hideNodataLayout();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// cat is only non-null when the cart was shown, so this refreshes the cart count and
		// redraws only in that case.
		if (cat != null) {
			cat.updateShoppingCatNum();
			notifyAdapter();
		}
	}

}
