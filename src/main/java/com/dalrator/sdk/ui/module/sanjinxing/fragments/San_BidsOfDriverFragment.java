/*
 * Fragment listing driver goods bids, fetched page by page from a server into a pull-to-refresh
 * list. The inherited currentState picks the mode: 1 refreshes from firstPage and replaces the
 * lists, and 2 loads nextPage and appends. getGoodsOfDriver sends the request, and its listener
 * passes the result to notifySuccessResult or notifyFailedResult and then ends the pull animation.
 * allProducts holds everything loaded, and showProducts is the list handed to MyAdapter, which
 * draws each row through a ViewHolder.
 */
package com.dalrator.sdk.ui.module.sanjinxing.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.merchants.BaseProductsOfDriverListViewAdapter;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingTools;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.module.wuliushijie.release.WuliushijieSijiGoods;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class San_BidsOfDriverFragment extends SanjinxingBaseFragment {

    private MyAdapter myAdapter;
    /**
     * allProducts collects every loaded item; showProducts is what the adapter displays and is
     * rebuilt from allProducts after a non-empty page.
     */
    public List showProducts;
    public List allProducts;

    /**
     * Ends the pull layout's animation for the current mode; a null layout, or any state other
     * than 1 or 2, does nothing.
     */
    final void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {
	if (pullToRefreshLayout == null)
	    return;
	switch (currentState) {
	case 1:// 当前正在刷新
	    pullToRefreshLayout.refreshFinish(0);
	    break;
	case 2: // 当前正在加载
	    pullToRefreshLayout.loadmoreFinish(0);
	    break;
	}
    }

    private void checkForums() {
	if (showProducts == null || showProducts.size() <= 0) {
	    showNodataLayout("暂无数据");
	} else {
	    hideNodataLayout();
	}
    }

    /**
     * Page for the next request: firstPage when refreshing, nextPage when loading more, and 0 for
     * any other state.
     */
    private int getCurrentPage() {
	int currentPage = 0;
	switch (currentState) {
	case 1:
	    currentPage = firstPage;
	    break;
	case 2:
	    currentPage = nextPage;
	    break;
	}
	return currentPage;
    }

    private void init() {
	// Both lists must exist before onCreate hands showProducts to the adapter.
	showProducts = new ArrayList();
	allProducts = new ArrayList();
    }

    private void notifyAdapter() {
	myAdapter.setGoods(showProducts);
	myAdapter.notifyDataSetChanged();
    }

    /**
     * On failure the lists are left as they were; only the adapter and the no-data layout are
     * refreshed.
     */
    final void notifyFailedResult() {
	notifyAdapter();
	afterOperationList(null);
	checkForums();
    }

    final void notifySuccessResult(String result) {
	List gds = WuliushijieSijiGoods.getWuliushijieSijiGoodsList(result);
	// Example with firstPage 1: a refresh loads page 1 and sets nextPage to 2; a load returning 10
	// items makes nextPage 3, while an empty page leaves it at 2, so the next load asks for page 2
	// again.
	switch (currentState) {
	case 1:
	    allProducts.clear();
	    showProducts.clear();
	    for (Iterator it = gds.iterator(); it.hasNext();) {
		WuliushijieSijiGoods gd = (WuliushijieSijiGoods) it.next();
		showProducts.add(gd);
		allProducts.add(gd);
	    }
	    nextPage = firstPage + 1;
	    break;
	case 2:
	    for (Iterator it = gds.iterator(); it.hasNext();) {
		WuliushijieSijiGoods p = (WuliushijieSijiGoods) it.next();
		allProducts.add(p);
	    }
	    // showProducts is rebuilt from allProducts only when new items arrived.
	    if (gds.size() > 0) {
		nextPage += 1;
		showProducts.clear();
		for (Iterator it = allProducts.iterator(); it.hasNext();) {
		    showProducts.add((WuliushijieSijiGoods) it.next());
		}
	    }
	    break;
	}
	// The pull layout itself is finished by the response listener, which holds the layout.
	notifyAdapter();
	afterOperationList(null);
	checkForums();
    }

    public void getGoodsOfDriver(boolean loadmore, PullToRefreshLayout refreshableView) {
	// The page number comes from currentState, not from the loadmore flag.
	String params = "?page=" + getCurrentPage();
	Task_Body_JsonEntity task = new Task_Body_JsonEntity(getActivity());
	task.setRequestUrl(DalratorConfSetting.CR_bid_products + params, null);
	// loadmore is passed only to hideDialog, so the flag affects the progress dialog and not which
	// page is fetched.
	task.hideDialog(loadmore);
	final PullToRefreshLayout layout = refreshableView;
	task.setResponseListener(new BaseTask.ResponseListener() {

	    public void onFailed(String msg) {
		notifyFailedResult();
		afterOperationList(layout);
	    }

	    public void onSuccess(String result) {
		notifySuccessResult(result);
		afterOperationList(layout);
	    }
	});
	task.execute();
    }

    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	init();
	myAdapter = new MyAdapter();
	myAdapter.setGoods(showProducts);
	// pullableListView comes from the base class and must already exist here, since the adapter is
	// attached in onCreate, before onCreateView runs.
	pullableListView.setAdapter(myAdapter);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	// myAdapter is null only if onCreate has not run; otherwise the list is redrawn whenever the
	// view is rebuilt.
	if (myAdapter != null) {
	    myAdapter.notifyDataSetChanged();
	}
	return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Load-more and refresh both go through getGoodsOfDriver; currentState decides which page is
     * fetched.
     */
    public void sendLoadMoreRequest(Boolean loadmore, PullToRefreshLayout refreshableView) {
	getGoodsOfDriver(loadmore, refreshableView);
    }

    public void sendRefreshRequest(Boolean loadmore, PullToRefreshLayout refreshableView) {
	getGoodsOfDriver(loadmore, refreshableView);
    }

    /**
     * Row adapter whose sizes are all derived from the screen width once, in the constructor.
     */
    class MyAdapter extends BaseProductsOfDriverListViewAdapter {

	int imgPad = 0;
	int bottomLayoutPadTop = 0;
	int bottomLayoutPadLeft = 0;
	int iconSize = 0;
	int padRight = 0;
	boolean showPrice = false;
	String danwei;
	LinearLayout.LayoutParams iconP;
	LinearLayout.LayoutParams topLineP; // sjx_p_search_top_line
	Drawable start;
	Drawable end;

	public MyAdapter() {
	    super();
	    iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 5;
	    iconP = new LinearLayout.LayoutParams(iconSize, iconSize);
	    imgPad = iconSize / 8;
	    iconP.setMargins(imgPad, imgPad, imgPad, 0);
	    topLineP = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgPad * 2);
	    bottomLayoutPadTop = iconSize;
	    bottomLayoutPadLeft = imgPad * 2;
	    padRight = SpotliveTabBarRootActivity.getScreenWidth() / 30;
	    start = MousekeTools.setDrawableSize(getActivity(), A.Y("R.drawable.sjx_location_start"), padRight);
	    end = MousekeTools.setDrawableSize(getActivity(), A.Y("R.drawable.sjx_location_end"), padRight);

	    // Calls MyAdapter's own init, not the fragment's.
	    init();
	}

	private void init() {
	    // If neither app check matches, showPrice stays false and danwei stays unset.
	    if (CurrentApp.currentAppIsSanjinxing()) {
		showPrice = true;
		danwei = "座";
	    } else if (CurrentApp.currentAppIsSanjinxing_Driver()) {
		showPrice = false;
		danwei = "人";
	    }
	}

	public View getView(int position, View convertView, ViewGroup parent) {
	    ViewHolder holder = null;
	    // Sizes, colors and drawables are applied only when a row is first inflated; recycled rows
	    // keep them and are found again through the ViewHolder tag.
	    if (convertView == null) {
		holder = new ViewHolder();

		convertView = View.inflate(getActivity(), A.Y("R.layout.sanjinxing_product_search_item"), null);

		holder.topLine = convertView.findViewById(A.Y("R.id.sjx_p_search_top_line"));
		holder.bottomLayout = (LinearLayout) convertView.findViewById(A.Y("R.id.sjx_p_search_bottom_layout"));
		holder.siv = (SpotliveImageView) convertView.findViewById(A.Y("R.id.sjx_p_search_icon"));
		holder.date = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_date"));
		holder.time = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_time"));
		holder.name = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_name"));
		holder.start = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_start"));
		holder.end = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_end"));
		holder.person_count = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_person_count"));
		holder.price = (TextView) convertView.findViewById(A.Y("R.id.sjx_p_search_price"));

		holder.date.setTextSize(currentTxtSize);
		holder.time.setTextSize(currentTxtSize - 2);
		holder.name.setTextSize(currentTxtSize - 2);
		holder.start.setTextSize(currentTxtSize);
		holder.end.setTextSize(currentTxtSize);
		holder.person_count.setTextSize(currentTxtSize);
		holder.price.setTextSize(currentTxtSize);

		holder.date.setTextColor(Palette.secondText);
		holder.time.setTextColor(Palette.secondText);
		holder.name.setTextColor(Palette.secondText);
		holder.start.setTextColor(Palette.secondText);
		holder.end.setTextColor(Palette.secondText);
		holder.person_count.setTextColor(Palette.secondText);
		holder.price.setTextColor(Palette.price);

		holder.topLine.setBackgroundColor(Palette.pageBackground);
		holder.topLine.setLayoutParams(topLineP);
		holder.bottomLayout.setPadding(bottomLayoutPadLeft, bottomLayoutPadTop, padRight, imgPad);
		holder.time.setPadding(0, 0, padRight, 0);
		holder.start.setCompoundDrawables(start, null, null, null);
		holder.end.setCompoundDrawables(end, null, null, null);
		holder.siv.setLayoutParams(iconP);

		convertView.setTag(holder);
	    } else {
		holder = (ViewHolder) convertView.getTag();
	    }

	    WuliushijieSijiGoods sijiGoods = (WuliushijieSijiGoods) getItem(position);

	    MerchantsProduct product = sijiGoods.productInfo;
	    if (product != null) {
		holder.date.setText(SanjinxingTools.getSanjinxingAttrValue(product, "TIME"));
		String start = SanjinxingTools.getSanjinxingAttrValue(product, "STARTPOINTNAME");
		String end = SanjinxingTools.getSanjinxingAttrValue(product, "ENDPOINTNAME");
		// A missing or empty start or end name hides that line instead of showing blank text.
		if (start == null || "".equals(start)) {
		    holder.start.setVisibility(View.GONE);
		} else {
		    holder.start.setVisibility(View.VISIBLE);
		    holder.start.setText(start);
		}
		if (end == null || "".equals(end)) {
		    holder.end.setVisibility(View.GONE);
		} else {
		    holder.end.setVisibility(View.VISIBLE);
		    holder.end.setText(end);
		}

		UserInfo u = product.getCloudAuthor();
		UserInfo.showPersonImg(u, holder.siv);
		if (u != null)
		    holder.name.setText(u.getShowName());
		holder.time.setText(MousekeTools.getStandardDate(product.getNewFrom()));

		// Any exception along the inventory chain hides the count.
		try {
		    holder.person_count.setText(product.getInventory().getDefaultInventory().quantity + danwei);
		    holder.person_count.setVisibility(View.VISIBLE);
		} catch (Exception e) {
		    holder.person_count.setVisibility(View.GONE);
		}
		try {
		    // The price text is set whenever bid data is present, but it is shown only when
		    // showPrice is true.
		    holder.price.setText(ShoppingPeople.RMB + sijiGoods.goodsBid.price);
		    if (showPrice) {
			holder.price.setVisibility(View.VISIBLE);
		    } else {
			holder.price.setVisibility(View.GONE);
		    }
		} catch (Exception e) {
		    holder.price.setVisibility(View.GONE);
		}
	    }
	    return convertView;
	}

    }

    /**
     * Holds one row's views so getView looks them up only once per inflated row.
     */
    class ViewHolder {
	View topLine;
	LinearLayout bottomLayout;
	SpotliveImageView siv;
	TextView date;
	TextView time;
	TextView name;
	TextView start;
	TextView end;
	TextView person_count;
	TextView price;
    }
}
