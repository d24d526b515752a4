/*
 * Shows the user's orders in a pull-to-refresh list under a row of five filter tabs. setAndStart
 * builds the tabs and the list, then requests page one. Each response is merged into the cached
 * lists according to currentState: REFRESH replaces them and LoadMore appends. updateListByState
 * then filters the cache for the selected tab and passes the result to NormalOrderAdapter. The
 * pull gestures set currentState before each request, and afterOperationList stops whichever
 * spinner matches that state.
 */
package com.dalrator.sdk.neworder;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrator.apps.main.Palette;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.suyun.order.OrderResponseItem;
import com.dalrator.sdk.ui.module.task.BaseTask;
import com.dalrator.sdk.ui.module.task.TaskJsonBody;
import com.dalrator.sdk.ui.module.task.Task_Body_JsonEntity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NormalOrderListModule extends SpotliveModule {

	PullableListView pullableListView;
	private PullToRefreshLayout pullToRefreshLayout;
	NormalOrderAdapter orderAdapter;
	private static final int REFRESH = 1;
	private static final int LoadMore = 2;
	/**
	 * The mode of the request in flight. The pull listener sets it before getOrders, so
	 * getCurrentPage, notifyOrders and afterOperationList all act on the same mode.
	 */
	int currentState = REFRESH;
	private int firstPage = 1;
	/**
	 * Page to request on the next load-more. It becomes 2 after a refresh and advances only when a
	 * load-more returns rows.
	 */
	private int nextPage = firstPage;
	/**
	 * Every order fetched so far, across all pages.
	 */
	private List allItems; // 缓存起来，展示一部分。
	/**
	 * Copy of allItems that the tab filters read. On load-more it is rebuilt from allItems only
	 * when new rows arrived.
	 */
	private List showItems; // 展示一部分
	/**
	 * State value of the selected tab. Because initMap builds identity maps, it is also the tab
	 * index.
	 */
	int currentShowState = NormalOrderListModule.allOrder;
	public static final int allOrder = 0;
	public static final int noPayForGoods = 1;
	public static final int hasPay = 2;
	public static final int hasSendGoodsStates = 3;
	public static final int finishStates = 4;

	/**
	 * Filled in initMap: state value to tab index, tab index to state value, and tab index to
	 * title.
	 */
	Map state_position;
	Map position_state;
	Map position_name;

	private int listH = 0;
	LinearLayout headView;

	public NormalOrderListModule(Context context) {
		super(context);
		// Divider height between rows: a 1080 px wide screen / 50 = 21 px.
		listH = SpotliveTabBarRootActivity.getScreenWidth() / 50;
		showItems = new ArrayList();
		allItems = new ArrayList();
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		setTitle("我的订单");
		initMainLayout();
		// The first load passes hideDialog false and has no pull layout to finish.
		getOrders(false, null);
	}

	/**
	 * Order matters here: initRefreshListView creates orderAdapter, and updateListByState needs it
	 * before any response arrives.
	 */
	private void initMainLayout() {
		initHeadView();
		initRefreshListView();
		currentLayout.addView(headView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		currentLayout.addView(pullToRefreshLayout, params);
	}

	/*
	 *
	 * 获取订单的总的方法
	 */
	final void getOrders(final boolean hideDialog,
			final PullToRefreshLayout pullToRefreshLayout) {
		// Requests one page from CR_Get_New_Orders, with the page number from getCurrentPage. Both
		// callbacks update the list and then stop the pull spinner passed in, if there is one.
		Task_Body_JsonEntity bodyJsonEntity = new Task_Body_JsonEntity(context);
		bodyJsonEntity.setRequestUrl(DalratorConfSetting.CR_Get_New_Orders,
				TaskJsonBody
						.makeLazyBossOrderJson(true, getCurrentPage(), 0));
		bodyJsonEntity.hideDialog(hideDialog);
		bodyJsonEntity.setResponseListener(new BaseTask.ResponseListener() {
			@Override
			public void onSuccess(String data) {
				notifyOrders(data);
				afterOperationList(pullToRefreshLayout);
			}

			@Override
			public void onFailed(String data) {
				notifyFailedResult();
				afterOperationList(pullToRefreshLayout);
			}
		});
		bodyJsonEntity.executeFirst(taskTag);
	}

	// 在下拉刷新失败之后的方法。
	final void notifyFailedResult() {
		// On failure, the cached items are filtered again and shown unchanged.
		updateListByState(currentShowState);
		// With null this call does nothing; the caller's callback finishes the real pull layout.
		afterOperationList(null);
	}

	// 下拉刷新之后的方法。
	final void notifyOrders(String data) {
		// One parsed page of orders. REFRESH replaces both caches with it, and LoadMore appends
		// it.
		List orders = OrderResponseItem.getResponseOrders(data);
		switch (currentState) {
		case REFRESH:
			allItems.clear();
			showItems.clear();
			for (Object obj : orders) {
				showItems.add(obj);
				allItems.add(obj);
			}
			nextPage = firstPage + 1; // 下一页就是 2 了。
			break;
		case LoadMore:
			for (Object obj : orders) {
				allItems.add(obj);
			}
			// An empty page leaves nextPage and showItems unchanged, so the next load-more asks
			// for the same page again. Example: after a refresh nextPage is 2; a 10-row page moves
			// it to 3, while an empty page keeps it at 2.
			if (orders.size() > 0) {
				nextPage = nextPage + 1; // 下一页 +1 。
				showItems.clear();
				for (Object obj : allItems) {
					showItems.add(obj);
				}
			}
			break;
		}
		updateListByState(currentShowState);
		afterOperationList(null);
	}

	// 检查订单是否为空的方法。
	private void checkOrder(final List items) {
		// A null list and an empty list both lead to the no-data layout.
		if (items != null && items.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无订单");
		}
	}

	// 根据状态更新列表的方法。
	final void updateListByState(int nowStates) {
		// Starts empty, so an unknown state value ends in the no-data view.
		List showOrder = new ArrayList();
		switch (nowStates) {
		case noPayForGoods:
			showOrder = OrderResponseItem.getOrderItemsNotPay(showItems);
			break;
		case allOrder:
			// The cached list itself is passed, not a copy, so the adapter's setOrders works
			// directly on showItems.
			showOrder = showItems;
			break;
		case hasPay:
			showOrder = OrderResponseItem.getOrderItemsHasPay(showItems);
			break;
		case hasSendGoodsStates:
			showOrder = OrderResponseItem.getOrderItemsTransing(showItems);
			break;
		case finishStates:
			showOrder = OrderResponseItem.getOrderItemsHasComplete(showItems);
			break;
		}
		orderAdapter.setOrders(showOrder);
		orderAdapter.notifyDataSetChanged();
		checkOrder(showOrder);
	}

	// 下拉刷新上拉加载更多的方法。
	private void initRefreshListView() {
		// The pull layout is inflated from personal_space, and the list view is then looked up
		// inside it.
		pullToRefreshLayout = (PullToRefreshLayout) View.inflate(context,
				A.Y("R.layout.personal_space"), null);
		pullToRefreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						currentState = REFRESH;
						getOrders(true, pullToRefreshLayout);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						currentState = LoadMore;
						getOrders(true, pullToRefreshLayout);
					}
				});
		pullableListView = (PullableListView) findViewById(
				pullToRefreshLayout, A.Y("R.id.personal_space_listview"));
		pullableListView.setDividerHeight(listH);
		orderAdapter = new NormalOrderAdapter(context);
		// The adapter starts on the still-empty showItems, so the list can be shown before the
		// first response.
		orderAdapter.setOrders(showItems);
		pullableListView.setAdapter(orderAdapter);
	}

	/*
	 *
	 * 列表操作返回之后的方法，停止刷新，或者加载更多的方法
	 */
	final void afterOperationList(
			PullToRefreshLayout pullToRefreshLayout) {
		// A null layout means the first load or an internal call with nothing to stop. Otherwise
		// the spinner that matches currentState is finished.
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout
						.loadmoreFinish(0);
				break;
			}
		}
	}

	private int getCurrentPage() {
		// REFRESH asks for firstPage, which stays 1, and LoadMore asks for nextPage. Any other
		// state would give 0.
		int currentPage = 0;
		switch (currentState) {
		case REFRESH:
			currentPage = firstPage;
			break;
		case LoadMore:
			currentPage = nextPage;
			break;
		}
		return currentPage;
	}

	private void initHeadView() {
		initMap();
		headView = new LinearLayout(context);
		headView.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout headLayout = new LinearLayout(context);
		headLayout.setOrientation(LinearLayout.VERTICAL);
		headLayout.setBackgroundColor(Palette.chosenRowFill);
		headView.setBackgroundResource(A
				.Y("R.drawable.bg_white_bian_gray_no_pad"));
		// One tab per state, so five tabs with the maps from initMap.
		int headNum = state_position.size();
		View view;
		TextView viewTitle;
		RelativeLayout relativeLayout;
		RelativeLayout.LayoutParams layoutParams;
		int widthSize;
		int heightSize;
		LinearLayout.LayoutParams headParams;
		for (int i = 0; i < headNum; i++) {
			// Tabs share the width evenly and take a twelfth of the screen height: a 1080x1920
			// screen gives 216x160 px per tab.
			widthSize = SpotliveTabBarRootActivity.getScreenWidth() / headNum;
			heightSize = SpotliveTabBarRootActivity.getScreenHeight() / 12;
			headParams = new LinearLayout.LayoutParams(widthSize, heightSize);
			relativeLayout = (RelativeLayout) View.inflate(context,
					A.Y("R.layout.user_order_list_head"), null);
			view = relativeLayout.findViewById(A
					.Y("R.id.user_order_all_line"));
			// Only the selected tab's underline is made visible here; the others keep the
			// visibility set in the layout.
			if (i == (Integer) state_position.get(currentShowState)) {
				view.setVisibility(View.VISIBLE);
			}
			viewTitle = (TextView) relativeLayout
					.findViewById(A.Y("R.id.user_order_all"));
			viewTitle.setTextAppearance(context, A
					.Y("R.style.top_category_scroll_view_item_text"));
			viewTitle.setGravity(Gravity.CENTER);
			viewTitle.setTextSize(currentTxtSize);
			viewTitle.setSingleLine();
			// Ids are the tab indexes, 0 to 4.
			relativeLayout.setId(i);
			viewTitle.setText((CharSequence) position_name.get(i));
			view.setBackgroundColor(Palette.tabUnderlineColor());
			viewTitle.setTextColor(Palette.tabTitleColor(false));
			// Measuring with unspecified specs gives the title's natural width, which becomes the
			// underline width so the line spans just the text.
			viewTitle.measure(0, 0);
			layoutParams = new RelativeLayout.LayoutParams(viewTitle.getMeasuredWidth(),
					Palette.tabUnderlineHeight());
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
					RelativeLayout.TRUE);
			view.setLayoutParams(layoutParams);
			if (currentShowState == i) {
				relativeLayout.setSelected(true);
			}
			relativeLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Walks every tab. The clicked tab is selected, shows its underline and drives
					// the filter. The rest are deselected with INVISIBLE underlines, which keep
					// their space.
					int count = headView.getChildCount();
					for (int i = 0; i < count; i++) {
						View childView = headView.getChildAt(i);
						if (childView == view) {
							childView.setSelected(true);
							childView.findViewById(
									A.Y("R.id.user_order_all_line"))
									.setVisibility(View.VISIBLE);
							currentShowState = (Integer) position_state.get(i);
							updateListByState(currentShowState);
							// Scrolls back to the top after a tab switch; skipped when the
							// filtered list is empty.
							if (orderAdapter.getCount() > 0) {
								pullableListView.setSelection(0);
							}
						} else {
							childView.setSelected(false);
							childView.findViewById(
									A.Y("R.id.user_order_all_line"))
									.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
			headView.addView(relativeLayout, i, headParams);
		}
	}

	private void initMap() {
		// The maps are created once and refilled on every call, so calling initMap again only
		// rewrites the same keys.
		if (state_position == null) {
			state_position = new HashMap();
		}
		state_position.put(allOrder, allOrder);
		state_position.put(noPayForGoods, noPayForGoods);
		state_position.put(hasPay, hasPay);
		state_position.put(hasSendGoodsStates, hasSendGoodsStates);
		state_position.put(finishStates, finishStates);
		if (position_state == null) {
			position_state = new HashMap();
		}
		position_state.put(allOrder, allOrder);
		position_state.put(noPayForGoods, noPayForGoods);
		position_state.put(hasPay, hasPay);
		position_state.put(hasSendGoodsStates, hasSendGoodsStates);
		position_state.put(finishStates, finishStates);
		if (position_name == null) {
			position_name = new HashMap();
		}
		position_name.put(allOrder, "全部");
		position_name.put(noPayForGoods, "待付款");
		position_name.put(hasPay, "已支付");
		position_name.put(hasSendGoodsStates, "配送中");
		position_name.put(finishStates, "已完成");
	}

	/**
	 * Cleared after the first resume.
	 */
	private boolean firshIn = true;

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// Skips the first resume, which follows setAndStart's own load. Later resumes apply the
		// current tab filter to the cached items again without a network request.
		if (orderAdapter != null && !firshIn) {
			updateListByState(currentShowState);
		}
		firshIn = false;
	}

}
