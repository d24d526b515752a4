/*
 * Shows a paged, pull-to-refresh list of products for one category id through
 * LazyBossAttrProductAdapter. onCreate builds the layout and adapter. onActivityCreated restores
 * the list from LazyBossTwoLevelCateModule.cacheProducts or requests the first page, and the
 * adapter is attached to the list view only once. currentState, set by the pull gestures, picks
 * the page to ask for and how a response is merged. notifyFragment re-sends the last synced page
 * after a delay once more products are marked as edited.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.abreast.ProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAttrProductAdapter;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossProductFragment;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TwoLevelChildFragment extends ProductFragment {
	private List allProducts;
	private List showProducts;
	private LazyBossAttrProductAdapter productAdapter;
	private PullToRefreshLayout refreshLayout;
	PullableListView pullableListView;

	int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int firstPage = 1;
	private int nextPage = firstPage;
	/**
	 * Count of beEditByManager products after the last merged response; notifyFragment compares
	 * against it.
	 */
	private int lastCountBeEdit = 0;
	/**
	 * Page of the last list request; notifyFragment's delayed request sends it again.
	 */
	private int lastSyncPage = firstPage;
	private LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener;
	private String cateId;
	private boolean canEditAndHideEditNum;// true: products are editable,
											// edit count is hidden
	boolean hasSetAdapter = false;

	public TwoLevelChildFragment() {
		super();
	}

	final void afterOperationList(final PullToRefreshLayout layout) {
		if (layout != null)
			switch (currentState) {
			case REFRESH:
				layout.refreshFinish(0);
				break;
			case LoadMore:

				layout.loadmoreFinish(0);
				break;
			}
	}

	/**
	 * The dialog appears only while isVisible() is true, so a load finishing in a hidden fragment
	 * raises no dialog.
	 */
	private void checkForums() {
		if (isVisible()) {
			if (showProducts == null || showProducts.size() <= 0) {
				AyDialog.showSimpleMsgOnlyOk(getActivity(), "暂无数据");
			}
		}
	}

	/**
	 * Counts products flagged beEditByManager; every element must be a MerchantsProduct or the
	 * cast fails.
	 */
	private int getCountBeEdit(List products) {
		int result = 0;
		for (MerchantsProduct product : (List<MerchantsProduct>) products) {
			if (product.beEditByManager) {
				result++;
			}
		}
		return result;
	}

	private int getCurrentPage() {
		int current_page = 1;
		switch (currentState) {
		case REFRESH:
			current_page = firstPage;
			break;
		case LoadMore:
			// Load-more never asks for page 1: a nextPage of 1, as before any successful refresh,
			// is bumped to 2 and kept.
			if (nextPage == 1) {
				nextPage = 2;
			}
			current_page = nextPage;
			break;
		}
		return current_page;
	}

	final void getProducts(boolean hideDialog,
			final PullToRefreshLayout layout, boolean getAll) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		String categoryIds = "categoryIds=[" + cateId + "]";
		// getAll asks for lastSyncPage again without moving it; ordinary requests record the page
		// they ask for.
		int currPage = getAll ? lastSyncPage : getCurrentPage();
		if (!getAll) {
			lastSyncPage = currPage;
		}
		JSONObject json_GetProductWithCategoryIds = TaskJsonBody
				.json_GetProductWithCategoryIds(categoryIds, null, currPage);
		task.hideDialog(hideDialog);
		task.setRequestUrl(
				DalratorConfSetting.serverUrl_isupdate,
				json_GetProductWithCategoryIds);
		// With getAll no response listener is set, so that request's result is not merged into the
		// lists here.
		if (!getAll) {
			task.setResponseListener(new BaseTask.ResponseListener() {
				@Override
				public void onFailed(String status_message) {
					notifyFailedResult();
					afterOperationList(layout);
				}

				@Override
				public void onSuccess(String json_data) {
					notifySuccessResult(json_data);
					afterOperationList(layout);
				}
			});
		}
		task.execute();
	}

	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				A.Y("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getProducts(true, pullToRefreshLayout, false);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout, false);
			}
		});
		pullableListView = (PullableListView) refreshLayout
				.findViewById(A.Y("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(1);
		// The adapter shares showProducts; it is attached to the list view later, when the first
		// result or the cached list arrives.
		productAdapter = new LazyBossAttrProductAdapter(showProducts);

		// The edit mode is read only here, during onCreate, so canEditProductButHideEditNum must
		// be called before then.
		if (canEditAndHideEditNum) {
			productAdapter.canEditProductDetails();
		} else {
			productAdapter.showProductDetailsAndShowEditNum();
		}

		// The listener is also handed over only now, so calls to setShoppingCatListener after
		// onCreate do not reach the adapter.
		productAdapter.setShoppingCatListener(shoppingCatListener);
	}

	final void notifyFailedResult() {
		productAdapter.setProducts(showProducts);
		productAdapter.notifyDataSetChanged();
		afterOperationList(null);
		checkForums();
	}

	final void notifySuccessResult(String json_data) {
		// Only a JSONException is caught; it, or a missing "options" key, leaves the page empty,
		// which marks the end of the list.
		List productList = new ArrayList<MerchantsProduct>();
		try {
			JSONObject jsonObject = new JSONObject(json_data);
			if (jsonObject.has("options")) {
				String optionsStr = jsonObject.getString("options");
				productList = MerchantsProduct
						.getMerchantsProductsFromStr(optionsStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		refreshLayout.isTheEnd = productList.size() == 0;

		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (Object object : productList) {
				showProducts.add(object);
				allProducts.add(object);
			}
			nextPage = firstPage + 1;
			break;
		// A page sharing any id with the shown list counts as a duplicate. The page is then
		// left out of allProducts and the visible list. A page that is fully shown already only
		// advances nextPage.
		case LoadMore:
			int countExist = 0;
			for (Object object : productList) {
				for (MerchantsProduct showP : (List<MerchantsProduct>) showProducts) {
					if (((MerchantsProduct) object).getId() == showP.getId()) {
						countExist++;
					}
				}
			}
			// Example: in a page of 3 where one id is already shown, countExist is 1, so neither
			// branch runs and nextPage stays; the next load-more then asks for the same page.
			if (productList.size() > 0 && countExist == 0) {
				nextPage++;
				allProducts.addAll(productList);
				showProducts.clear();
				for (Object object : allProducts) {
					showProducts.add(object);
				}
			} else if (productList.size() > 0 && countExist == productList.size()) {
				nextPage++;
			}
			break;
		}
		// Cached by category id; onActivityCreated reads it back when the fragment is created
		// again.
		LazyBossTwoLevelCateModule.cacheProducts.put(cateId, showProducts);
		productAdapter.setProducts(showProducts);
		if (hasSetAdapter) {
			productAdapter.notifyDataSetChanged();
		} else {
			hasSetAdapter = true;
			pullableListView.setAdapter(productAdapter);
		}
		afterOperationList(null);
		// Resets the baseline so notifyFragment reacts only to edits made after this load.
		lastCountBeEdit = getCountBeEdit(showProducts);
		checkForums();
	}

	public void canEditProductButHideEditNum(boolean canEditProduct) {
		this.canEditAndHideEditNum = canEditProduct;
	}

	public void notifyFragment() {
		if (productAdapter != null) {
			productAdapter.notifyDatas();
			int currCountBeEdit = getCountBeEdit(showProducts);
			if (currCountBeEdit > lastCountBeEdit) {
				lastCountBeEdit = currCountBeEdit;
				// The delay is 5 * 1000 minus the current time in seconds less modifySuccessTime,
				// e.g. a difference of 2 passes 4998 to postDelayed; a difference of 5000 or more
				// passes 0.
				long timeSubModify = System.currentTimeMillis() / 1000
						- LazyBossReleaseProductModule.modifySuccessTime;
				long leftSubModify = 5 * 1000 - timeSubModify;
				if (timeSubModify >= 5 * 1000) {
					leftSubModify = 0;
				}
				// new Handler() binds to the calling thread's Looper, so notifyFragment must run
				// on a thread that has one, such as the main thread.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getProducts(true, null, true);
					}
				}, leftSubModify);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// On a cache hit showProducts becomes the cached list object itself, allProducts gets a
		// copy of its items, and no request is sent.
		if (LazyBossTwoLevelCateModule.cacheProducts.containsKey(cateId)) {
			showProducts = (List) LazyBossTwoLevelCateModule.cacheProducts
					.get(cateId);
			allProducts.clear();
			allProducts.addAll(showProducts);
			productAdapter.setProducts(showProducts);
			if (!hasSetAdapter) {
				hasSetAdapter = true;
				pullableListView.setAdapter(productAdapter);
			}
			afterOperationList(null);
		} else {
			getProducts(false, null, false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// The arguments bundle must be present; its categoryId is both the query id and the cache
		// key.
		cateId = arguments.getString("categoryId");
		if (showProducts == null)
			showProducts = new ArrayList();
		if (allProducts == null)
			allProducts = new ArrayList();
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		AyLog.d("商品管理", "child canEditProduct => " + canEditAndHideEditNum);
		return refreshLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void setShoppingCatListener(
			LazyBossProductFragment.LazyBossShoppingCatListener shoppingCatListener) {
		this.shoppingCatListener = shoppingCatListener;
	}
}
