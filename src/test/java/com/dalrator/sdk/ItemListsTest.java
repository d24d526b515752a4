/*
 * These tests check the paging of item lists. drag feeds a down, a move and an up event into the
 * pull-to-refresh layout. loadMore scrolls to the last row and drags upward to ask for the next
 * page. refresh scrolls to the top and drags downward to reload from the server. Both wait until
 * the adapter count reaches the expected number. The tests open a list and a grid from home cells,
 * check the first page, load the next, then add an item on the test server and expect exactly one
 * more row after a refresh.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.dalrator.sdk.ui.module.dianlan.ShowItemsByLevelModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.ui.view.pulltorefresh.modules.BluetwinsPullModule;

import org.junit.Test;

public class ItemListsTest extends AppTestBase {

	/** A finger drags across the list from one height to another. */
	static void drag(View layout, float fromY, float toY) {
		// All three events share the down time t, and the move and up events follow 50 and 100 ms
		// later. The move lands halfway, so a drag from 600 to 100 passes through 350. The x
		// position stays at 100 throughout.
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	/** Scrolls to the last row, pulls the screen's list up and waits for the list to grow to the count. */
	static void loadMore(View screen, final AbsListView list, int count) throws Exception {
		// The list is moved to its last row, and the drag only starts once that row is visible.
		// The upward pull is then made with the list at its end rather than in the middle.
		list.setSelection(list.getCount() - 1);
		waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
		drag(BoothsTest.first(screen, PullToRefreshLayout.class), 600, 100);
		waitFor(() -> list.getCount() == count);
	}

	static void refresh(View screen, final AbsListView list, int count) throws Exception {
		list.setSelection(0);
		waitFor(() -> list.getFirstVisiblePosition() == 0);
		// The drag goes downward, from 100 to 600, after the first row is visible, which is the
		// opposite gesture to loadMore.
		drag(BoothsTest.first(screen, PullToRefreshLayout.class), 100, 600);
		waitFor(() -> list.getCount() == count);
	}

	@Test
	public void itemListLoadsTheNextPageAndRefreshesFromTheServer() throws Exception {
		final UIViewAcitivity screen = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "汽配资讯列表");
		assertTrue(screen.getModuleLayout() instanceof ShowItemsByLevelModule);
		final AbsListView list = BoothsTest.first(screen.getModuleLayout(), AbsListView.class);
		// The counts follow what the test server serves for this list: 11 rows on the first page,
		// 13 after the next page and 14 after the added item is refreshed in.
		waitFor(() -> list.getCount() == 11);
		assertTrue(texts(list).contains("汽配资讯1"));

		loadMore(screen.getModuleLayout(), list, 13);
		// Selecting the row scrolls it into view. A list view only holds views for visible rows,
		// so the title could not be found before this.
		list.setSelection(12);
		waitFor(() -> texts(list).contains("汽配资讯12"));

		// The new item has a later modified value than the existing ones and goes under the same
		// parent, so the refresh brings in exactly one more row.
		server.putItem("QIPEI_SECRET_KEY", "{\"itemId\": 1313, \"parentId\": 113, \"title\": \"汽配资讯新刊\", \"type\": \"10102\", \"modified\": 1800000000}");
		refresh(screen.getModuleLayout(), list, 14);
		list.setSelection(13);
		waitFor(() -> texts(list).contains("汽配资讯新刊"));
	}

	@Test
	public void gridOfItemsLoadsTheNextPageAndRefreshes() throws Exception {
		final UIViewAcitivity screen = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "配件图库");
		assertTrue(screen.getModuleLayout() instanceof BluetwinsPullModule);
		final AbsListView grid = BoothsTest.first(screen.getModuleLayout(), AbsListView.class);
		waitFor(() -> grid.getCount() == 12);
		assertTrue(texts(grid).contains("配件图1"));

		loadMore(screen.getModuleLayout(), grid, 14);
		server.putItem("QIPEI_SECRET_KEY", "{\"itemId\": 1413, \"parentId\": 114, \"title\": \"配件图新\", \"type\": \"10102\", \"modified\": 1800000000}");
		// The grid follows the same steps: 12 rows, then 14 after the next page, then 15 once the
		// added item is refreshed in.
		refresh(screen.getModuleLayout(), grid, 15);
	}
}
