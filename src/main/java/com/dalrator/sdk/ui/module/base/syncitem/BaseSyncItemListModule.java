/*
 * Shows the current transaction's items in a pull-to-refresh list, optionally narrowed to the IDs
 * a subclass picks in initSelectItems. setAndStart loads the user info, picks the selection and
 * builds the list. A pull down calls syncData, and a pull up starts a LoadMoreDataTask that pages
 * from the last shown item. updateList and afterLoadMoreData each reload showItems from
 * MousekeTools, filter them, pass them to the adapter and close whichever pull indicator
 * currentState names. setListAdapter needs pullableListView, so it only works after setAndStart
 * has built the list.
 */
package com.dalrator.sdk.ui.module.base.syncitem;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.tools.AvoidDoubleClick;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.task.LoadMoreDataTask;
import com.dalrator.sdk.ui.stage.protocole.UpdateAndLoadMoreInterface;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseSyncItemListModule extends SpotliveModule implements
		UpdateAndLoadMoreInterface {
	public static final int REFRESH = 1;
	public static final int LoadMore = 2;
	/**
	 * Records which gesture began the current operation, so afterOperationList closes the matching
	 * indicator.
	 */
	public int currentState = REFRESH;

	/**
	 * When null, no filtering is applied and every loaded item is shown.
	 */
	protected List selectItemIDs;

	/**
	 * initItems replaces this with a new list object, so each reload must hand it to the adapter
	 * again through setItems.
	 */
	List showItems = new ArrayList();

	PullToRefreshLayout pullToRefreshLayout;
	PullableListView pullableListView;
	private BaseSyncItemAdapter listViewAdapter;

	public BaseSyncItemListModule(Context aContext) {
		super(aContext);

	}

	protected abstract void initSelectItems();

	@Override
	public void setAndStart(AyTransaction t) {
		super.setAndStart(t);
		initLoginUserInfo();
		initSelectItems();
		initRefreshListView();
	}

	@Override
	public void loginSuccess() {
		super.loginSuccess();
		initSelectItems();
	}

	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		// The first branch is empty, so nothing happens when no one is logged in; a sync runs only
		// after login and before data is mounted.
		if (!DalratorLoginAdapter.hasLogin()) {
		} else if (!this.hasMountData) {
			initLoginUserInfo();
			initSelectItems();
			syncData();
		}
	}

	private void initRefreshListView() {
		slideViewModule = new SlideViewModule(context);
		slideViewModule.hideBottomLine();
		showSlide();
		hasSlideLayout.setVisibility(View.GONE);

		final PullToRefreshLayout layout = (PullToRefreshLayout) View.inflate(
				context, A.Y("R.layout.personal_space"), null);
		currentLayout.addView(layout, params);

		layout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				// Kept so that afterOperationList can later finish this layout's indicator.
				BaseSyncItemListModule.this.pullToRefreshLayout = pullToRefreshLayout;
				currentState = LoadMore;
				// Each guard finishes the load-more indicator at once, so it does not keep
				// spinning when there is nothing to page from.
				if (showItems == null) {
					afterOperationList();
					return;
				}
				int size = showItems.size();
				if (size == 0) {
					afterOperationList();
					return;
				}
				// The last shown item serves as the paging cursor: its item ID and parent ID go to
				// the task.
				final Item item = (Item) showItems.get(size - 1);
				if (item == null) {
					afterOperationList();
					return;
				}
				if (transaction == null) {
					afterOperationList();
					return;
				}
				// The parent item's child-changed date goes to the task along with the cursor.
				Item currentParentItemItem = MousekeTools
						.getItemFromItemId(item.getParentId(),
								transaction.getParentId());
				String childChangeDate = currentParentItemItem
						.getChildChangedDate();
				moreDataTask = new LoadMoreDataTask("", item.getItemId(),
						BaseSyncItemListModule.this, context,
						item.getParentId(), transaction.getParentId(),
						childChangeDate);
				moreDataTask.execute();

			}

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				BaseSyncItemListModule.this.pullToRefreshLayout = pullToRefreshLayout;
				currentState = REFRESH;
				hideDialog(true);
				syncData();
			}
		});

		pullableListView = (PullableListView) findViewById(layout,
				A.Y("R.id.personal_space_listview"));
		Drawable colorDrawable = new ColorDrawable(
				Color.GRAY);
		colorDrawable.setAlpha(50);

		pullableListView.setDivider(colorDrawable);
		pullableListView.setDividerHeight(1);
		pullableListView.addHeaderView(slideViewModule);
		pullableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (!AvoidDoubleClick.clickAble()) {
					return;
				}
				// List positions count the header view, so with one header, position 3 maps to
				// showItems index 2; a tap on the header gives index -1.
				final int index = position
						- pullableListView.getHeaderViewsCount();
				try {
					// A bad index, such as -1 from the header, makes get throw, and the empty
					// catch ignores it.
					Item currentItem = (Item) showItems.get(index);
					currentItem.displayNextModule(context);
				} catch (Exception e) {
				}

			}
		});

	}

	LoadMoreDataTask moreDataTask;

	@Override
	public void afterUpdateData() {

	}

	@Override
	public void afterLoadMoreData() {
		initItems();
		selectFromShowItems();
		// setItems is needed again because initItems replaced the list object the adapter held.
		listViewAdapter.setItems(showItems);
		listViewAdapter.notifyDataSetChanged();
		afterOperationList();
	}

	public void setListAdapter(BaseSyncItemAdapter listViewAdapter) {
		this.listViewAdapter = listViewAdapter;
		// The adapter receives the current list before it is attached, so the first draw uses the
		// items already loaded.
		listViewAdapter.setItems(showItems);
		pullableListView.setAdapter(listViewAdapter);
	}

	public void setListViewDividerHeight(int height) {
		pullableListView.setDividerHeight(height);
	}

	// Keeps only the items whose IDs are in selectItemIDs
	private void selectFromShowItems() {
		// Filters in place: survivors keep their order and go back into the same list instance.
		if (selectItemIDs != null) {
			List tmp = new ArrayList();
			for (Object obj : showItems) {
				Item item = (Item) obj;
				if (selectItemIDs.contains(item.getItemId())) {
					tmp.add(item);
				}
			}
			showItems.clear();
			for (Object obj : tmp) {
				showItems.add((Item) obj);
			}
		}
	}

	@Override
	public void updateList() {
		initItems();
		selectFromShowItems();
		listViewAdapter.setItems(showItems);
		listViewAdapter.notifyDataSetChanged();
		afterOperationList();
		// The superclass update runs only after the list and indicators are refreshed.
		super.updateList();
	}

	private void initItems() {
		showItems = MousekeTools.getShowItems(transaction
				.getTransactionId(), 0, 1);
	}

	private void afterOperationList() {
		checkForums();
		// Stays null until the first pull gesture, so loads that no gesture started only update
		// the no-data view.
		if (pullToRefreshLayout != null) {
			switch (currentState) {
			case REFRESH:
				pullToRefreshLayout.refreshFinish(0);
				break;
			case LoadMore:
				pullToRefreshLayout
						.loadmoreFinish(0);
				break;
			default:
				break;
			}
		}
	}

	private void checkForums() {
		// A null or empty list shows the no-data layout with a fixed message; otherwise that
		// layout is hidden.
		if (showItems != null && showItems.size() > 0) {
			hideNodataLayout();
		} else {
			showNodataLayout();
			String nodataLogout = "暂无数据";
			setNodataDesc(nodataLogout);
		}
	}

}
