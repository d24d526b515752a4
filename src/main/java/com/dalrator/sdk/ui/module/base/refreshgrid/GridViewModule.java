/*
 * Shows subclass-loaded items in a grid with pull-to-refresh, load-more and a slide header on top.
 * initMySelfView must run first: it inflates the refresh layout, finds the grid, adds the header
 * and sets the spacing, and setListAdapter depends on that grid. Pull gestures set currentState
 * and call getDataByFilterAndSortWith, which starts the subclass's getData. The subclass reports
 * back through notifySuccessResult or notifyFailedResult, which merge the items into allList and
 * showList, redraw the adapter and update the no-data tip. A changed filter or sort resets paging
 * and scrolls back to the top.
 */
package com.dalrator.sdk.ui.module.base.refreshgrid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.ControlByOption7Module;
import com.dalrator.sdk.ui.module.base.refreshlist.ListAdapter;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableHeaderGridView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 创建的列表模块: 包含刷新模式、加载更多模式、带有查找功能
 */
public abstract class GridViewModule extends ControlByOption7Module {

	public GridViewModule(Context context) {
		super(context);
		// Created here so the header already exists when initRefreshListView adds it to the grid.
		slideViewModule = new SlideViewModule(context);
	}

	/**
	 * 整个列表布局模块。包含下拉刷新，上拉加载更多
	 */
	private PullToRefreshLayout refreshLayout;

	/**
	 * 网格视图
	 */
	PullableHeaderGridView gridView;

	/**
	 * 当前列表展示的数据信息
	 */
	public List showList = new ArrayList();

	/**
	 * 获取的所有数据信息
	 */
	public List allList = new ArrayList();

	/**
	 * 对于模块中不同的item对应的Adapter显示的不同的Item需要重写
	 */
	protected ListAdapter listViewAdapter;

	/**
	 * Set by the pull listener to REFRESH or LoadMore; it picks the page number, how results merge
	 * and which finish call the layout gets.
	 */
	public int currentState = REFRESH; // 判断当前状态，加载更多、刷新
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	public int firstPage = 1;
	public int nextPage = firstPage; // 下一页数据，状态为REFRESH的时候最后会被重设成 分页起始参数 +1

	/**
	 * One sixtieth of the screen width, used for the grid padding and both gaps; a 1080 px screen
	 * gives 18.
	 */
	private int verticalSpacing = SpotliveTabBarRootActivity.getScreenWidth()
			/ 60;

	/**
	 * Item image width such that two items, two edge paddings and one middle gap fill the screen:
	 * (1080 - 3 * 18) / 2 = 513.
	 */
	private int gridview_item_img_w = (SpotliveTabBarRootActivity
			.getScreenWidth() - 3 * verticalSpacing) / 2;

	private void initGridView() {
		gridView.setPadding(verticalSpacing, verticalSpacing, verticalSpacing,
				verticalSpacing);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVerticalSpacing(verticalSpacing);
		gridView.setHorizontalSpacing(verticalSpacing);
	}

	/**
	 * 初始化刷新布局和GridView
	 */
	private void initRefreshListView() {

		LayoutInflater inflater = LayoutInflater.from(context);
		refreshLayout = (PullToRefreshLayout) inflater.inflate(
				A.Y("R.layout.bluetwins_pull_module"), null);
		refreshLayout
				.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
						currentState = REFRESH;
						getDataByFilterAndSortWith(true, false,
								pullToRefreshLayout);
					}

					@Override
					public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
						currentState = LoadMore;
						getDataByFilterAndSortWith(true, false,
								pullToRefreshLayout);
					}
				});
		// 内容视图是一个PullableHeaderGridView， 使用findViewById查找
		gridView = (PullableHeaderGridView) findViewById(refreshLayout,
				A.Y("R.id.content_view"));

		gridView.addHeaderView(slideViewModule);

		initGridView();
	}

	public abstract void getData(boolean hideDilog,
			final PullToRefreshLayout pullToRefreshLayout);

	@Override
	public void getDataByFilterAndSortWith(boolean hideDilog,
			boolean needResetPage, final PullToRefreshLayout pullToRefreshLayout) {
		hasSyncSearchData = true;
		if (needResetPage) {
			String keyword = getFilter(needAddCityKeyword);
			String sort = getSortWith();
			// With needResetPage true and the same keyword and sort as last time, nothing is
			// fetched; only a change clears both lists, resets nextPage and isTheEnd, and reloads.
			if (keyword.equals(lastKeywords) && sort.equals(lastSortWith)) {
				move2topWithChangeKeyword = false;
			} else {
				nextPage = firstPage;
				refreshLayout.isTheEnd = false;
				allList.clear();
				showList.clear();
				move2topWithChangeKeyword = true;
				getData(hideDilog, pullToRefreshLayout);
				// The values are stored after the request starts, so the next call compares
				// against this request.
				lastKeywords = getFilter(needAddCityKeyword);
				lastSortWith = getSortWith();
			}
		} else {
			move2topWithChangeKeyword = false;
			getData(hideDilog, pullToRefreshLayout);
		}
	}

	/*
	 * 实现抽象父类的initMySelfView方法
	 */
	@Override
	public View initMySelfView() {
		initRefreshListView();
		return refreshLayout;
	}

	/**
	 * 设置滑动到顶部的按钮
	 */
	@Override
	public void toTop() {
		addMove2TopBtn(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				gridView.setSelection(0);
			}
		});
	}

	/**
	 * The notify methods pass null, so they only update the no-data tip; the subclass passes the
	 * real layout to end its animation.
	 */
	public void afterOperationList(PullToRefreshLayout pullToRefreshLayout) {

		checkForums();
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout.loadmoreFinish(0);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 刷新界面
	 */
	protected void notifyAdapter() {
		if (listViewAdapter != null) {
			listViewAdapter.setProducts(showList);
			listViewAdapter.setShow();
			listViewAdapter.notifyDataSetChanged();
			// Jumps to the top only after a keyword or sort change, and only when the grid has
			// rows to select.
			if (move2topWithChangeKeyword) {
				if (listViewAdapter.getCount() > 0) {
					gridView.setSelection(0);
				}
			}
		}
	}

	/**
	 * 检查当前是否 有 数据，如果有就隐藏nodataTip,没有就显示nodataTip
	 */
	protected void checkForums() {
		if (showList != null && showList.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			setNodataDesc("暂无数据");
		}
	}

	protected int getCurrentPage() {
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

	/**
	 * 当获取数据失败的时候刷新列表
	 */
	public void notifyFailedResult() {
		notifyAdapter();
		afterOperationList(null);
	}

	public void notifySuccessResult(List list) {
		// An empty reply marks the end on a refresh as well, for example when a filter matches
		// nothing.
		this.refreshLayout.isTheEnd = (list.size() == 0);
		switch (currentState) {
		case REFRESH:
			allList.clear();
			showList.clear();
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Object item = iterator.next();
				showList.add(item);
				allList.add(item);
			}
			nextPage = firstPage + 1;
			break;

		case LoadMore:
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Object item = iterator.next();
				allList.add(item);
			}
			// An empty page leaves showList and nextPage unchanged; otherwise showList is rebuilt
			// from allList in load order.
			if (list.size() > 0) {
				nextPage = nextPage + 1;
				showList.clear();
				for (Iterator iterator = allList.iterator(); iterator.hasNext();) {
					Object item = iterator.next();
					showList.add(item);
				}
			}
			break;
		default:
			break;
		}
		notifyAdapter();
		afterOperationList(null);
	}

	@Override
	public void setAndStart(AyTransaction ayTransaction) {
		super.setAndStart(ayTransaction);

	}

	/**
	 * Must follow initMySelfView, because gridView is created there; the image width is set before
	 * the adapter is attached to the grid.
	 */
	protected void setListAdapter(ListAdapter adapter) {
		listViewAdapter = adapter;
		listViewAdapter.setImgWidth(gridview_item_img_w);
		listViewAdapter.setShow();
		gridView.setAdapter(adapter);
	}
}
