/*
 * Lists the products of one category in a pull-to-refresh list that loads pages from the server.
 * onCreate reads the fragment arguments, takes the first element of the option8 JSON array as the
 * cache key, and builds the layout and adapter. onCreateView restores the page number and products
 * from the static caches in ProductsCateModule, or requests the first page when the key is not
 * cached. Pull-to-refresh and load-more set currentState, which decides both the page requested
 * and how the response is merged. Each successful response is written back to the caches.
 */
package com.dalrator.sdk.ui.module.abreast;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.ShoppingCatButton;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AbreastOneFragment extends ProductFragment {

	/**
	 * A single state is shared by both gestures: the listener sets it before each request, and the
	 * response handler reads it when the reply arrives.
	 */
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	int currentState = REFRESH;

	private int firstPage = 1;
	/**
	 * Holds the page that the next load-more will request. A refresh resets it to firstPage + 1,
	 * and a non-empty load-more increments it.
	 */
	private int nextPage = firstPage;

	private int fragment_type;
	private String fragment_theme;
	private Long fragment_transactionId;
	private Long fragment_parentId;
	private Long fragment_spotLayout;
	private String option8;
	private String cateId;

	private String typename;
	private PullToRefreshLayout refreshLayout;
	private PullableListView pullableListView;
	private AbreastOneItemAdapter bluetwinsAdapter;

	private int gridview_item_img_w;

	/**
	 * allProducts accumulates every loaded page. showProducts is the list object that both the
	 * adapter and the cache hold, so clearing or adding to it changes what they show.
	 */
	private List allProducts;
	List showProducts;

	/**
	 * Ends whichever indicator currentState names. With a null layout it only calls checkForums,
	 * which is how the notify methods call it before the listener calls it again with the real
	 * layout.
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
		} else {
		}
	}

	/**
	 * REFRESH always asks for page 1, and LoadMore asks for nextPage.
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

	/**
	 * No request is sent while option8 is null. Both callbacks update the list first and then stop
	 * the indicator of the layout that started the request.
	 */
	final void getProducts(boolean hideDialog,
			final PullToRefreshLayout refreshLayout) {
		if (option8 != null) {
			Task_Body_JsonEntity getProductsTask = new Task_Body_JsonEntity(
					getActivity());
			JSONObject json = TaskJsonBody.json_GetProductWithCategoryIds(
					"categoryIds=" + option8, null, getCurrentPage());
			getProductsTask.hideDialog(hideDialog);
			getProductsTask.setRequestUrl(DalratorConfSetting.serverUrl_isupdate, json);
			getProductsTask
					.setResponseListener(new BaseTask.ResponseListener() {

						@Override
						public void onFailed(String error) {
							notifyFailedResult();
							afterOperationList(refreshLayout);
						}

						@Override
						public void onSuccess(String result) {
							notifySuccessResult(result);
							afterOperationList(refreshLayout);
						}

					});
			getProductsTask.execute();
		}
	}

	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				A.Y("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getProducts(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getProducts(true, pullToRefreshLayout);
			}
		});
		pullableListView = (PullableListView) refreshLayout.findViewById(A
				.Y("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(0);
		bluetwinsAdapter = new AbreastOneItemAdapter(getActivity(),
				gridview_item_img_w);
		bluetwinsAdapter.setProducts(showProducts);
		pullableListView.setAdapter(bluetwinsAdapter);
		// pos indexes showProducts directly, and the product id is passed on as a string.
		// AvoidDoubleClick drops rapid repeat taps.
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int pos,
					long id) {
				if (AvoidDoubleClick.clickAble()) {
					MerchantsProduct.showProductDetailsById(getActivity(),
							"" + ((MerchantsProduct) showProducts.get(pos)).getId());
				}
			}
		});
	}

	/**
	 * On failure the current lists are re-bound unchanged.
	 */
	final void notifyFailedResult() {
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	/**
	 * A missing "options" key or a bad response leaves sourceData empty. An empty page then sets
	 * isTheEnd.
	 */
	final void notifySuccessResult(String result) {
		List sourceData = new ArrayList();
		try {
			JSONObject json = new JSONObject(result);
			if (json.has("options")) {
				sourceData = MerchantsProduct.getMerchantsProductsFromStr(json
						.getString("options"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		refreshLayout.isTheEnd = sourceData.size() == 0;
		// Example: a refresh returning 10 products fills both lists and sets nextPage to 2. A
		// load-more returning 10 grows allProducts to 20, rebuilds showProducts and sets nextPage
		// to 3. An empty load-more changes neither nextPage nor showProducts.
		switch (currentState) {
		case REFRESH:
			allProducts.clear();
			showProducts.clear();
			for (Object obj : sourceData) {
				showProducts.add(obj);
				allProducts.add(obj);
			}
			nextPage = firstPage + 1;
			break;
		case LoadMore:
			for (Object obj : sourceData) {
				allProducts.add(obj);
			}
			if (sourceData.size() > 0) {
				nextPage = nextPage + 1;
				showProducts.clear();
				for (Object obj : allProducts) {
					showProducts.add(obj);
				}
			}
			break;
		}
		// The caches are updated after every successful response, including empty ones, and they
		// store the live showProducts reference.
		ProductsCateModule.cachePages.put(cateId, nextPage);
		ProductsCateModule.cacheProducts.put(cateId, showProducts);
		bluetwinsAdapter.setProducts(showProducts);
		bluetwinsAdapter.notifyDataSetChanged();
		afterOperationList(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		typename = (null != arguments) ? arguments.getString("typename") : "";
		fragment_type = getArguments().getInt("fragment_type");
		fragment_theme = arguments.getString("fragment_theme");
		fragment_transactionId = arguments.getLong("fragment_transactionId");
		fragment_parentId = arguments.getLong("fragment_parentId");
		fragment_spotLayout = arguments.getLong("fragment_spotLayout");
		option8 = arguments.getString("option8");

		// option8 is parsed as a JSON array. If it is empty, unparsable or null, cateId stays null
		// and the exception is swallowed.
		try {
			JSONArray temp = new JSONArray(option8);
			if (temp.length() > 0) {
				cateId = temp.getString(0);
			}
		} catch (Exception e) {
		}

		if (showProducts == null) {
			showProducts = new ArrayList();
		}
		if (allProducts == null) {
			allProducts = new ArrayList();
		}
		// The card width is three quarters of the screen width, for example 1080 * 3 / 4 = 810.
		gridview_item_img_w = SpotliveTabBarRootActivity.getScreenWidth()
				* 3 / 4;
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (ProductsCateModule.cachePages.containsKey(cateId)) {
			nextPage = (Integer) ProductsCateModule.cachePages.get(cateId);
		}
		if (ProductsCateModule.cacheProducts.containsKey(cateId)) {
			// The cached list may be the same object as showProducts, so it is copied before
			// showProducts is cleared; without the copy the loop would add nothing.
			List cacheList = new ArrayList((List) ProductsCateModule.cacheProducts.get(cateId));
			showProducts.clear();
			allProducts.clear();
			for (Object obj : cacheList) {
				showProducts.add(obj);
				allProducts.add(obj);
			}
			bluetwinsAdapter.setProducts(showProducts);
			bluetwinsAdapter.notifyDataSetChanged();
			afterOperationList(null);
		} else {
			// Without a cache, the page chosen by getCurrentPage is fetched with the loading
			// dialog shown.
			getProducts(false, null);
		}
		return refreshLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The cart badge count is refreshed only when the fragment becomes visible to the user
		// while it is already shown.
		if (isVisibleToUser && isVisible()) {
			ShoppingCatButton scb = getShoppingCat();
			if (scb != null)
				scb.updateShoppingCatNum();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
}
