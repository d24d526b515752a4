/*
 * Shows a pull-to-refresh list of merchants fetched with MerchantsTask for one fixed category
 * label, with a tappable search header at the top of the list. setAndStart builds the views and
 * runs the first refresh. After that, pulls either reload a randomly chosen server page or append
 * the next one. A route search delivered through sendInitImageMessage replaces the list with
 * matching merchants and turns paging off until the next pull-to-refresh. currentState,
 * canLoadMore, nextPage and the two booth lists are shared between the request callbacks and the
 * refresh listener.
 */
package com.dalrator.sdk.ui.module.wuliushijie;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.dazibao.DazibaoModule;
import com.dalrator.sdk.ui.module.task.MerchantsTask;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_SearchAddress;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLSJLinesModule extends SpotliveModule {
	/**
	 * Every merchant received since the last refresh, in arrival order; load-more appends here and
	 * then copies the whole list into showBooth.
	 */
	private List<Merchants> allBooths = new ArrayList<Merchants>();
	private LinearLayout searchLayout;
	private ImageView searchIcon;
	PullableListView pullableListView;
	WLSJBoothAdapter boothAdapter;
	/**
	 * Shuffled page numbers built by initPages; getCurrentPage uses the logical page as an index
	 * into this list rather than sending it directly.
	 */
	private List pages;
	/**
	 * Starts as REFRESH so the first getOrders call from setAndStart rebuilds the page list and
	 * replaces the data.
	 */
	int currentState = REFRESH;
	private int firstPage = 1;
	/**
	 * Logical index of the page that the next load-more requests; reset to 2 on each successful
	 * refresh and advanced only when a load-more returns at least one merchant.
	 */
	private int nextPage = firstPage;
	/**
	 * True while the nearby list is shown and false after a route search; it blocks load-more and
	 * chooses which empty-list text checkData shows.
	 */
	boolean canLoadMore = false;
	private PullToRefreshLayout refreshLayout;

	/**
	 * Upper bound of the page numbers that initPages shuffles, so the requested pages fall in
	 * 1..1000.
	 */
	private int pagesLength = 1000;

	public WLSJLinesModule(Context context) {
		super(context);
	}

	/**
	 * Updates the empty-state view and then, when a layout is given, ends the refresh or load-more
	 * animation that matches currentState; with null only the empty-state check runs.
	 */
	final void afterOperationList(PullToRefreshLayout refreshLayout) {
		checkData();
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

	/**
	 * Reads showBooth, so callers must update that list before calling; an empty list shows the
	 * nearby message when paging is on and the no-search-result message otherwise.
	 */
	final void checkData() {
		if (showBooth.size() == 0) {
			showNodataLayout();
			if (canLoadMore) {
				setNodataDesc("附近没有商家");
			} else {
				setNodataDesc("未搜索到相关商家");
			}
		} else {
			hideNodataLayout();
		}
	}

	/**
	 * For example, with pages shuffled to [537, 12, 804, ...], a refresh uses index firstPage = 1
	 * and requests page 12, and the first load-more uses index 2 and requests page 804.
	 */
	private int getCurrentPage() {
		int currentNumber = 0;
		switch (currentState) {
			case REFRESH:
				currentNumber = firstPage;
				break;
			case LoadMore:
				currentNumber = nextPage;
				break;
		}
		// Before initPages has run the logical number is sent unchanged.
		if (pages != null && pages.size() != 0) {
			currentNumber = (Integer) pages.get(currentNumber);
		}
		return currentNumber;
	}

	private static final int REFRESH = 1;
	private static final int LoadMore = 2;

	/**
	 * Re-enables paging, because any earlier route search turned it off, and reshuffles the page
	 * order only on refresh, so a load-more continues through the same order.
	 */
	private void getOrders(boolean showDialog,
			final PullToRefreshLayout refreshLayout) {
		canLoadMore = true;
		switch (currentState) {
			case REFRESH:
				initPages();
				break;
			case LoadMore:
				break;
		}
		// The label and the value 4 are passed to the task as they stand, together with the page
		// that getCurrentPage chose.
		MerchantsTask task = new MerchantsTask("" + transaction.getTransactionId(), 4, "物流专线", getCurrentPage(), context);
		task.hideDialog(showDialog);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
            public void onStart() {
            }

			@Override
            public void onSuccess(String msg) {
				notifyNearByList(msg);
				afterOperationList(refreshLayout);
			}

			// On a failed refresh the list is emptied; on a failed load-more the loaded rows stay.
			@Override
            public void onFailed() {
				if (currentState == REFRESH) {
					showBooth.clear();
				}
				boothAdapter.setMdatas(showBooth);
				boothAdapter.notifyDataSetChanged();
				afterOperationList(refreshLayout);
			}
		});
		task.executeFirst(taskTag);
	}

	private WLSJ_SearchAddress searchAddress;

	/**
	 * Route search is not paged, so canLoadMore is cleared and later load-more pulls only close
	 * the footer.
	 */
	private void getSearchBooths(WLSJ_SearchAddress searchAddress) {
		String key = getKeyWords(searchAddress);
		canLoadMore = false;
		// This constructor is given the route keywords and -1 in place of the page number that the
		// nearby request uses.
		MerchantsTask task = new MerchantsTask(context, "" + transaction.getTransactionId(), 4, key, -1);
		task.setMerchantsDataListener(new MerchantsTask.MerchantsDataListener() {

			@Override
            public void onStart() {
			}

			@Override
            public void onSuccess(String msg) {
				notifySearchList(msg);
			}

			@Override
            public void onFailed() {
				showBooth.clear();
				checkData();
				boothAdapter.notifyDatas();
			}
		});
		task.executeFirst(taskTag);
	}

	/**
	 * Joins both ends with a hyphen, e.g. start "A" and end "B" give "A-B"; the search address
	 * must not be null.
	 */
	private String getKeyWords(WLSJ_SearchAddress searchAddress) {
		return searchAddress.startAddress + "-" + searchAddress.endAddress;
	}

	/**
	 * The icon is square with sides of two fifths of the title height, scaled by getRightSize,
	 * e.g. a title height of 100 gives 40 before scaling.
	 */
	private Drawable initDrawable(Context context, int resourceDrawableId) {
		int iconHeight = (int) MousekeTools.getRightSize(DalratorConfSetting.title_height * 2 / 5, 0, 0);
		int iconWidth = (int) MousekeTools.getRightSize(DalratorConfSetting.title_height * 2 / 5, 0, 0);
		Drawable drawable = context.getResources().getDrawable(resourceDrawableId);
		drawable.setBounds(0, 0, iconWidth, iconHeight);

		return drawable;
	}

	private LinearLayout searchHeaderView;

	/**
	 * The search header must be built first, because it is added to the list inside the refresh
	 * layout; the adapter must exist before any request callback runs.
	 */
	private void initMainLayout() {
		initSearchLayout();
		initRefreshListView();
		currentLayout.addView(refreshLayout, params);

		// Adding the header shifts adapter positions by one, and the item click listener corrects
		// for this.
		pullableListView.addHeaderView(searchHeaderView);
		boothAdapter = new WLSJBoothAdapter();
		boothAdapter.setMdatas(showBooth);
		pullableListView.setAdapter(boothAdapter);
	}

	/**
	 * Called on every refresh, so each pull-to-refresh walks the pages in a new random order.
	 */
	private void initPages() {
		pages = new ArrayList();
		for (int i = 1; i <= pagesLength; i++) {
			pages.add(i);
		}
		Collections.shuffle(pages);
	}

	private void initRefreshListView() {
		refreshLayout = ((PullToRefreshLayout) View.inflate(context, A.Y("R.layout.personal_space"), null));
		refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// currentState is set even when paging is off, so afterOperationList ends the
				// load-more animation rather than the refresh one.
				currentState = LoadMore;
				if (canLoadMore) {
					currentState = LoadMore;
					syncBooths(true, pullToRefreshLayout);
				} else {
					afterOperationList(pullToRefreshLayout);
				}

			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				currentState = REFRESH;
				syncBooths(true, pullToRefreshLayout);
			}
		});
		pullableListView = ((PullableListView) findViewById(refreshLayout, A.Y("R.id.personal_space_listview")));

		// 分隔线
		ColorDrawable colorDrawable =
		new ColorDrawable(Color.GRAY);
		colorDrawable.setAlpha(25);
		pullableListView.setDivider(colorDrawable);
		pullableListView.setDividerHeight(0);

		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (AvoidDoubleClick.clickAble()) {
					// Subtracts the header count so that the first row maps to index 0 of
					// showBooth.
					int index = position - pullableListView.getHeaderViewsCount();
					// The chosen merchant is passed to the details screen through a static field
					// that must be set before displayNextUi is called.
					WLSJBoothDetailsModule.currentMerchants = (Merchants) showBooth.get(index);
					MousekeTools.displayNextUi(null, null, 10076, null, null,
							SpotLiveEngine.userInfo, context);
				}
			}
		});
	}

	private void initSearchLayout() {
		searchHeaderView = (LinearLayout) View.inflate(context, A.Y("R.layout.wlsj_search_simple"), null);
		searchLayout = (LinearLayout) findViewById(searchHeaderView, A.Y("R.id.wlsj_search_simple_layout"));
		// The search bar is three quarters of the title height, e.g. 75 for a height of 100.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DalratorConfSetting.title_height * 3 / 4);
		searchLayout.setLayoutParams(lp);
		searchIcon = (ImageView) findViewById(searchHeaderView, A.Y("R.id.wlsj_search_simple_icon"));
		searchIcon.setImageDrawable(initDrawable(context, A.Y("R.drawable.search_icon_gray")));
		searchLayout.setBackgroundResource(A.Y("R.drawable.bg_white_bian_gray_pad_2dp"));
		// Opens the city entry activity for a result using the shared route request code.
		searchHeaderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (AvoidDoubleClick.clickAble()) {
					Intent intent = new Intent(context, Wlsj_EnterCityActivity.class);
					((FragmentActivity) context).startActivityForResult(intent,
							DazibaoModule.RESULT_Common_Route);
				}
			}
		});
	}

	/**
	 * The list the adapter shows; notifySearchList swaps in a new list object, so every change
	 * must also be passed to the adapter with setMdatas.
	 */
	List showBooth = new ArrayList();

	/**
	 * Parses the options field, drops overdue merchants and reorders the rest by random priority,
	 * then either replaces the data (refresh) or appends it (load-more).
	 */
	final void notifyNearByList(String msg) {
		try {
			JSONObject jsonObject = new JSONObject(msg);
			String options = jsonObject.has("options") ? jsonObject.getString("options") : "";
			int currentState2 = currentState;
			List<Merchants> merchants2 = Merchants.getMerchants(options);
			merchants2 = Merchants.removeOverdueBooth(merchants2);
			merchants2 = Merchants.getMerchantsByRandomPriority(merchants2);
			switch (currentState2) {
				case REFRESH:
					allBooths.clear();
					showBooth.clear();
					for (Merchants each : merchants2) {
						showBooth.add(each);
						allBooths.add(each);
					}
					// After a refresh the next load-more uses logical page 2.
					nextPage = firstPage + 1;
					break;
				case LoadMore:
					for (Merchants each : merchants2) {
						allBooths.add(each);
					}
					// An empty page leaves nextPage unchanged, so the next pull asks for the same
					// index again.
					if (merchants2.size() > 0) {
						nextPage++;
						showBooth.clear();
						for (Merchants each : allBooths) {
							showBooth.add(each);
						}
					}
					break;

			}
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			// Only the empty-state check runs here; the task listener then calls
			// afterOperationList with the layout to end the animation.
			afterOperationList(null);
		} catch (JSONException e) {
			e.printStackTrace();
			afterOperationList(null);
		}

	}

	/**
	 * Unlike the nearby list, results replace showBooth completely and allBooths is left
	 * unchanged, so a later refresh starts again from the nearby data.
	 */
	final void notifySearchList(String msg) {
		try {
			String options = "";
			JSONObject jsonObject = new JSONObject(msg);
			options = jsonObject.has("options") ? jsonObject.getString("options") : options;
			// A missing options field leaves the empty string to parse.
			showBooth = Merchants.getMerchants(options);
			showBooth = Merchants.removeOverdueBooth(showBooth);
			showBooth = Merchants.getMerchantsByRandomPriority(showBooth);
			checkData();
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			afterOperationList(null);
		} catch (JSONException e) {
			e.printStackTrace();
			showBooth.clear();
			checkData();
			boothAdapter.setMdatas(showBooth);
			boothAdapter.notifyDatas();
			afterOperationList(null);
		}
	}

	/**
	 * Binds each Merchants to a row and holds a reference to the caller's list rather than a copy.
	 */
	class WLSJBoothAdapter extends BaseAdapter {

		List mDatas;
		int txtSize = DalratorConfSetting.window_title_txtsize - 2;
		/**
		 * Sizes come from the screen width, e.g. 1080 pixels gives a 108 pixel icon.
		 */
		int iconSize = SpotliveTabBarRootActivity.getScreenWidth() / 10;
		int iconWidth = SpotliveTabBarRootActivity.getScreenWidth() / 4;
		int minHeight = iconWidth * 4 / 5;
		LinearLayout.LayoutParams minIconP = new LinearLayout.LayoutParams(iconWidth, minHeight);
		LinearLayout.LayoutParams currentIconP;
		{
			minIconP.gravity = Gravity.CENTER;
		}
		int layoutPad = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

		LinearLayout.LayoutParams addVP;
		{
			int addVW = SpotliveTabBarRootActivity.getScreenWidth() / 8;
			// The badge is 5/12 as tall as it is wide: for a 1080 screen, 135 wide and 56 tall.
			int addVH = addVW * 5 / 12;
			addVP = new LinearLayout.LayoutParams(addVW, addVH);
		}

		@Override
		public int getCount() {
			// setMdatas must be called before the list is first drawn, or mDatas is null.
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyViewHolder holder = null;
			// New rows are inflated and styled once and keep their views in a holder tag; recycled
			// rows only have their content rebound.
			if (convertView == null) {
				holder = new MyViewHolder();

				convertView = View.inflate(context, A.Y("R.layout.wlsj_lines"), null);
				holder.icon = (SpotliveImageView) convertView.findViewById(A.Y("R.id.wlsj_lines_icon"));
				holder.city = (TextView) convertView.findViewById(A.Y("R.id.wlsj_lines_city"));
				holder.desc = (TextView) convertView.findViewById(A.Y("R.id.wlsj_lines_desc"));
				holder.v_icon = (SpotliveImageView) convertView.findViewById(A.Y("R.id.wlsj_lines_v_icon"));
				holder.icon.setLayoutParams(iconParams);
				holder.icon.setImageResource(A.Y("R.drawable.wlsj_qiangdan_icon"));

				holder.v_icon.setLayoutParams(addVP);

				holder.city.setTextColor(Color.BLACK);
				holder.desc.setTextColor(Color.GRAY);
				holder.city.setTextSize(txtSize);
				holder.desc.setTextSize(txtSize - 2);
				holder.desc.setSingleLine();
				holder.desc.setEllipsize(TextUtils.TruncateAt.END);
				convertView.setTag(holder);
			} else {
				holder = (MyViewHolder) convertView.getTag();
			}
			Merchants booth = (Merchants) mDatas.get(position);
			// Recycled rows can carry a visible badge, so it is hidden explicitly for merchants
			// without one.
			if (booth.hasV()) {
				holder.v_icon.setVisibility(View.VISIBLE);
				holder.v_icon.setImageResource(A.Y("R.drawable.v_wuliushijie"));
			} else {
				holder.v_icon.setVisibility(View.GONE);
			}
			holder.desc.setText(booth.getName());
			holder.city.setText(booth.getLable());
			return convertView;
		}

		public void notifyDatas() {
			notifyDataSetChanged();
		}

		public void setMdatas(List mDatas) {
			this.mDatas = mDatas;
		}
	}

	class MyViewHolder {
		SpotliveImageView icon;
		SpotliveImageView v_icon;
		TextView city;
		TextView desc;
	}

	/**
	 * Views must be built before syncBooths, because its callbacks use the adapter; the first load
	 * passes a null layout because there is no pull to finish.
	 */
	@Override
	public void setAndStart(AyTransaction transaction) {
		this.transaction = transaction;
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {
			setTitle(item.getTitle());
		}
		initMainLayout();
		syncBooths(false, null);
	}

	@Override
	public void sendInitImageMessage(String msg) {
		super.sendInitImageMessage(msg);
		searchAddress = WLSJ_SearchAddress.getWLSJ_SearchAddress(msg);
		getSearchBooths(searchAddress);
	}

	/**
	 * Every pull and the first load go through here; the state is set by the caller beforehand.
	 */
	final void syncBooths(boolean showDialog, PullToRefreshLayout refreshLayout) {
		getOrders(showDialog, refreshLayout);
	}
}
