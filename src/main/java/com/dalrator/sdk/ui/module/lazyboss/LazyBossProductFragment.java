/*
 * Shows one category's products in a RefreshListView. onCreate reads categoryId and taskTag from
 * the arguments and builds the list and adapter up front, so onCreateView returns that same view
 * each time. Products load through a MerchantsTask from onActivityCreated when already visible, or
 * from setUserVisibleHint whenever the page becomes visible while added. On success, the first
 * category in the "options" JSON supplies the products given to the adapter. showCloudProduct and
 * the cart listener must be set before onCreate, because initMainLayout reads them there.
 */
package com.dalrator.sdk.ui.module.lazyboss;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrator.sdk.tools.merchants.MerchantsCategory;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.view.RefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LazyBossProductFragment extends Fragment {
	/**
	 * Starts as an empty list in onCreate and is replaced by each successful load.
	 */
	List showProducts;

	private String categoryId;
	private RefreshListView refreshListView;
	LazyBossAttrProductAdapter lbProductAdapter;
	private LazyBossShoppingCatListener catListener;
	boolean showCloudProduct = false;
	private String taskTag;

	private void getProducts(boolean hideDialog) {

		// hideDialog is passed through to the task; executeFirst with taskTag starts it.
		MerchantsTask merchantsTask = new MerchantsTask(getActivity(), categoryId,
				6, null, -1);
		merchantsTask.hideDialog(hideDialog);
		merchantsTask.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onSuccess(String optionsDataBack) {
				JSONObject json;
				try {
					json = new JSONObject(optionsDataBack);
					// A missing "options" key or an empty category list leaves the adapter's
					// current products in place; JSON errors are only printed.
					if (json.has("options")) {
						List merchantsCategories = MerchantsCategory.getMerchantsCategoriesFromStr(
								json.getString("options"));
						if (merchantsCategories != null && merchantsCategories.size() > 0) {
							MerchantsCategory cate = (MerchantsCategory) merchantsCategories.get(0);
							if (showCloudProduct) {
								showProducts = cate.getAllProducts();
							} else {
								showProducts = cate.getAllProducts();
							}

							lbProductAdapter.setProducts(showProducts);
							lbProductAdapter.notifyDatas();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailed() {

			}
		});
		merchantsTask.executeFirst(taskTag);
	}

	private void initMainLayout() {
		refreshListView = new RefreshListView(getActivity());
		lbProductAdapter = new LazyBossAttrProductAdapter(showProducts);
		// The adapter mode is fixed here, so calling showCloudProduct after onCreate changes no
		// existing adapter.
		if (showCloudProduct) {
			lbProductAdapter.canEditProductDetails();
		} else {
			lbProductAdapter.showProductDetailsAndShowEditNum();
		}
		if (catListener != null) {
			lbProductAdapter.setShoppingCatListener(catListener);
		}
		lbProductAdapter.setProducts(showProducts);
		refreshListView.setAdapter(lbProductAdapter);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments categoryId becomes "" and taskTag null.
		categoryId = args != null ? args.getString("categoryId") : "";
		taskTag = args != null ? args.getString("taskTag") : null;
		showProducts = new ArrayList();
		initMainLayout();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return refreshListView;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loads only when the page becomes visible, and again on every later show; a page shown
		// before it is attached and created loads in onActivityCreated.
		if (getUserVisibleHint() && isAdded()) {// 让页面显示过再加
			getProducts(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers a page marked visible before it was attached, when setUserVisibleHint skipped
		// loading because isAdded() was false.
		if (getUserVisibleHint())
			getProducts(false);
	}

	public void showCloudProduct(boolean show) {
		showCloudProduct = show;
	}

	public void setLazyBossShoppingCatListener(LazyBossShoppingCatListener catListener) {
		this.catListener = catListener;
	}

	/**
	 * Called from LazyBossProductAdapter's quantity watcher after goods are added to the cart.
	 */
	public interface LazyBossShoppingCatListener {
		void onUpdateCate();
	}
}
