/*
 * Shows a paged, pull-to-refresh list of booth merchants queried by a category keyword, with the
 * last chosen city put in front when one is set. onCreate reads the arguments and builds the
 * layout and adapter. onCreateView then either restores the page number and items from the static
 * caches of LazyBossBoothsWithCateModule, keyed by transaction id, or requests the first page.
 * Pull gestures set currentState, which the response handlers read to decide whether to replace or
 * extend the lists.
 */
package com.dalrator.sdk.ui.module.lazyboss.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothsWithCateModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantAdapter;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.AyDialog;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BoothListFragment extends Fragment {
	/**
	 * Every item received since the last refresh, in arrival order; showProducts is rebuilt from
	 * it after a non-empty load-more.
	 */
	private List allProducts;
	/**
	 * List bound to the adapter and cached; item clicks index into it by position.
	 */
	List showProducts;
	private MMMerchantAdapter mmMerchantAdapter;
	private PullToRefreshLayout refreshLayout;

	int currentState = REFRESH;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	private int firstPage = 1;
	/**
	 * Page the next load-more asks for: set to 2 by a refresh and raised by one for each non-empty
	 * load-more page.
	 */
	private int nextPage = firstPage;
	private String cachKeyId;
	private String cateKeyWord;

	public BoothListFragment() {
		super();
	}

	/**
	 * Ends the animation that matches currentState; a null layout, as the notify methods pass,
	 * makes it do nothing.
	 */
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

	private void checkForums() {
		if (showProducts == null || showProducts.size() <= 0) {
			AyDialog.showSimpleMsgOnlyOk(getActivity(), "暂无数据");
		}
	}

	/**
	 * Sends the booth query for getCurrentPage(); on either outcome the lists are updated before
	 * the given layout's animation stops.
	 */
	final void getBooths(boolean hideDialog, final PullToRefreshLayout layout) {
		Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
		String lastCity = SpotliveModule.getLazyBossLastCity(getActivity())
				.replace("-", "").trim();
		String key = cateKeyWord;
		// Dashes are removed from the city and it is trimmed, e.g. "A-B " becomes "AB" and the key
		// is "AB;" plus the keyword; an empty city leaves the keyword alone.
		if (!"".equals(lastCity)) {
			key = lastCity + ";" + cateKeyWord;
		}

		JSONObject json_GetProductWithCategoryIds = TaskJsonBody
				.json_GetBoothWithAddress(key, null,
						"cloudProducts,booths", getCurrentPage(), 22l);
		task.hideDialog(hideDialog);
		task.setRequestUrl(
				DalratorConfSetting.serverUrl_isupdate,
				json_GetProductWithCategoryIds);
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
		task.execute();
	}

	private int getCurrentPage() {
		int current_page = 0;
		switch (currentState) {
		case REFRESH:
			current_page = firstPage;
			break;
		case LoadMore:
			current_page = nextPage;
			break;
		}
		return current_page;
	}

	private void initMainLayout() {
		refreshLayout = (PullToRefreshLayout) View.inflate(getActivity(),
				A.Y("R.layout.personal_space"), null);
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				currentState = LoadMore;
				getBooths(true, pullToRefreshLayout);
			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				getBooths(true, pullToRefreshLayout);
			}
		});
		PullableListView listView = (PullableListView) refreshLayout
				.findViewById(A.Y("R.id.personal_space_listview"));
		listView.setDividerHeight(1);

		int screenWidth = SpotliveTabBarRootActivity.getScreenWidth();
		// Item size comes from the screen width by integer division, e.g. 1080 px gives width 216
		// and height 21.
		int width = (int) (screenWidth / 5);
		int height = (int) (width / 10);
		mmMerchantAdapter = new MMMerchantAdapter(getActivity(), width, height);
		mmMerchantAdapter.setItems(showProducts);
		mmMerchantAdapter.hideRightIcon(true);
		mmMerchantAdapter.hideAddress(true);
		listView.setAdapter(mmMerchantAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Details open only when AvoidDoubleClick.clickAble() returns true; the position
				// indexes showProducts, the adapter's list.
				if (AvoidDoubleClick.clickAble()) {
					Merchants merchant = (Merchants) showProducts.get(position);
					if (merchant != null) {
						Merchants.showBoothDetails(getActivity(), merchant);
					}
				}
			}
		});
	}

	/**
	 * Rebinds the unchanged list, so a failed request keeps what was shown, and shows the no-data
	 * dialog if that list is empty.
	 */
	final void notifyFailedResult() {
		mmMerchantAdapter.setItems(showProducts);
		mmMerchantAdapter.notifyDataSetChanged();
		afterOperationList(null);
		checkForums();
	}

	/**
	 * A missing "options" key or any parse exception leaves the page empty, which also marks the
	 * end of the list.
	 */
	final void notifySuccessResult(String json_data) {
		List merchantList = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(json_data);
			if (jsonObject.has("options")) {
				String optionsStr = jsonObject.getString("options");
				merchantList = Merchants.getMerchantsFromJsonArray(optionsStr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		refreshLayout.isTheEnd = merchantList.size() == 0;
		switch (currentState) {
		case REFRESH:
			// A refresh replaces both lists with the page and resets nextPage to firstPage + 1,
			// i.e. 2.
			allProducts.clear();
			showProducts.clear();
			for (Object object : merchantList) {
				showProducts.add(object);
				allProducts.add(object);
			}
			nextPage = firstPage + 1;
			break;
		// Only a non-empty page advances nextPage and copies allProducts into showProducts, so an
		// empty page keeps the same page number.
		case LoadMore:
			for (Object object : merchantList) {
				allProducts.add(object);
			}
			if (merchantList.size() > 0) {
				nextPage++;
				showProducts.clear();
				for (Object object : allProducts) {
					showProducts.add(object);
				}
			}
			break;
		}
		LazyBossBoothsWithCateModule.cachePages.put(cachKeyId, nextPage);
		LazyBossBoothsWithCateModule.cacheMerchants.put(cachKeyId,showProducts);
		mmMerchantAdapter.setItems(showProducts);
		mmMerchantAdapter.notifyDataSetChanged();

		afterOperationList(null);
		checkForums();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments bundle must be set; the transaction id as a string is the cache key, and
		// option7 is the category keyword.
		Bundle bundle = getArguments();
		Long fragment_transactionId = bundle
				.getLong("fragment_transactionId");
		cateKeyWord = bundle.getString("option7");
		cachKeyId = fragment_transactionId + "";
		if (showProducts == null)
			showProducts = new ArrayList();
		if (allProducts == null)
			allProducts = new ArrayList();
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(LazyBossBoothsWithCateModule.cachePages.containsKey(cachKeyId)){
			nextPage = (Integer) LazyBossBoothsWithCateModule.cachePages.get(cachKeyId);
		}
		if(LazyBossBoothsWithCateModule.cacheMerchants.containsKey(cachKeyId)){
			// The cached list is copied before showProducts is cleared, since the cache may hold
			// showProducts itself and clearing it first would empty the source.
			List cacheMList = new ArrayList((List) LazyBossBoothsWithCateModule.cacheMerchants.get(cachKeyId));
			showProducts.clear();
			allProducts.clear();
			for (Object object : cacheMList) {
				showProducts.add(object);
				allProducts.add(object);
			}
			mmMerchantAdapter.setItems(showProducts);
			mmMerchantAdapter.notifyDataSetChanged();
			afterOperationList(null);
		}else{
			getBooths(false, null);
		}
		return refreshLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
