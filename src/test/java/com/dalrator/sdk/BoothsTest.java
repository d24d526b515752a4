/*
 * Robolectric tests of the booth screens against the test server: the booth list, a booth's page,
 * a product page, booth search and its history, and loading the next page. Most tests start from
 * the home screen and tap a cell. Static helpers are shared by all the tests. placeDevice fixes
 * the GPS position the list sorts by. openBoothList and openFirstBooth walk to a screen and wait
 * until its rows have loaded. search drives the separate search screen and feeds its result back.
 * count and first walk the view tree.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothListViewModule;
import com.dalrator.sdk.ui.module.merchants.MerchantsSearchByKeys;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.Option7SearchActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.entity.SearchHistory;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class BoothsTest extends AppTestBase {

	/** The device stands by the West Lake in Hangzhou. */
	static void placeDevice() {
		// The nearest-first orders asserted in these tests follow from this point.
		placeDevice(30.2590, 120.1300);
	}

	/** The device stands at the point. */
	static void placeDevice(double latitude, double longitude) {
		Application app = RuntimeEnvironment.getApplication();
		// The app's location reads need the fine location permission, so it is granted before the
		// fix is set.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and given a last known fix on the shadow, so the app reads this
		// point at once, without a live fix arriving.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	static UIViewAcitivity openBoothList() throws Exception {
		placeDevice();
		// The device is placed first, so the list comes sorted by distance from that point.
		final UIViewAcitivity list = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "附近商家");
		// Rows arrive after a server reply, so the test waits until the list has any.
		waitFor(() -> listView(list.getModuleLayout()).getCount() > 0);
		return list;
	}

	static ListView listView(SpotliveModule module) {
		return (ListView) module.findViewById(A.Y("R.id.personal_space_listview"));
	}

	static List<String> boothNames(ListView list) {
		// Reads the adapter: a new search empties its list before the list view hears of it.
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			names.add(((Merchants) list.getAdapter().getItem(i)).getName());
		return names;
	}

	@Test
	public void boothListShowsTheNearBoothsNearestFirstAndARowOpensTheBoothWithItsProducts() throws Exception {
		UIViewAcitivity list = openBoothList();
		assertTrue(list.getModuleLayout() instanceof BoothListViewModule);
		ListView rows = listView(list.getModuleLayout());
		// Nearest first, as seen from the placed point.
		assertEquals("[西湖汽配城, 城北机油专卖, 滨江轮胎店, 萧山刹车片批发, 下沙汽车配件]", boothNames(rows).toString());

		final UIViewAcitivity booth = openFirstBooth(list);
		assertTrue(booth.getModuleLayout() instanceof QiPeiMerchantModule);
		List<String> shown = texts(booth.getModuleLayout());
		// The price is shown with the yuan sign and two decimals.
		assertTrue(shown.toString(), shown.containsAll(List.of("西湖汽配城", "刹车系统", "轮胎", "陶瓷刹车片", "¥268.00")));
	}

	@Test
	public void withoutAKnownPlaceTheBoothListShowsEveryBooth() throws Exception {
		final UIViewAcitivity list = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "附近商家");
		waitFor(() -> listView(list.getModuleLayout()).getCount() > 0);
		// No position is placed here: the same five booths come in another order than in the
		// located test, so this order is not by distance.
		assertEquals("[西湖汽配城, 滨江轮胎店, 城北机油专卖, 下沙汽车配件, 萧山刹车片批发]", boothNames(listView(list.getModuleLayout())).toString());
	}

	static UIViewAcitivity openFirstBooth(UIViewAcitivity list) throws Exception {
		ListView rows = listView(list.getModuleLayout());
		pause();
		// Clicking the first child row opens the booth; next gives the screen that this click
		// started.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		final UIViewAcitivity booth = next(list);
		// The booth's products load later; a product of its first category shows they have come.
		waitFor(() -> texts(booth.getModuleLayout()).contains("刹车盘"));
		return booth;
	}

	@Test
	public void theOtherTenantListsItsOwnBoothsWithTheirLabels() throws Exception {
		placeDevice();
		// The key is switched before the home activity is built, so the home screen is that
		// tenant's and has its own cells.
		useKey("MIAOMU_SECRET_KEY");
		final SpotliveTabBarRootActivity home = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		// The home screen fills its cells after start, so the cell is awaited before the tap.
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("附近苗圃"));
		final UIViewAcitivity list = HomeScreensTest.tapCell(home, "附近苗圃");
		waitFor(() -> listView(list.getModuleLayout()).getCount() > 0);
		assertEquals("[西湖盆景园, 萧山花木城, 余杭苗圃, 富阳绿化苗木, 临安竹苗基地]", boothNames(listView(list.getModuleLayout())).toString());
		// A booth's labels show joined by a space.
		assertTrue(texts(list.getModuleLayout()).contains("盆景 花卉"));
	}

	@Test
	public void aCategoryListsItsProductsAndAProductOpensWithPricesAndPictures() throws Exception {
		final UIViewAcitivity booth = openFirstBooth(openBoothList());
		pause();
		HomeScreensTest.find(booth.getModuleLayout(), "轮胎").performClick();
		waitFor(() -> texts(booth.getModuleLayout()).contains("米其林轮胎 205/55R16"));
		// Choosing a category replaces the list: a product of the other category is no longer
		// shown.
		assertTrue(!texts(booth.getModuleLayout()).contains("刹车盘"));

		pause();
		// The found text's parent is the row, and the row's parent is the product list; the click
		// needs the row's position in that list.
		View row = (View) HomeScreensTest.find(booth.getModuleLayout(), "米其林轮胎 205/55R16").getParent();
		ListView products = (ListView) row.getParent();
		products.performItemClick(row, products.getPositionForView(row), 0);
		UIViewAcitivity product = next(booth);
		assertTrue(product.getModuleLayout() instanceof MerchantsGoodsDetailsModule);
		List<String> shown = texts(product.getModuleLayout());
		// A product page shows two prices and a tag.
		assertTrue(shown.toString(), shown.containsAll(List.of("米其林轮胎 205/55R16", "¥699.00", "¥799.00", "静音舒适")));
		// The product page holds two server images.
		assertEquals(2, count(product.getModuleLayout(), SpotliveImageView.class));
	}

	static int count(View view, Class<?> type) {
		// The view itself and every descendant are counted, so nested matches all add up.
		int n = type.isInstance(view) ? 1 : 0;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				n += count(((ViewGroup) view).getChildAt(i), type);
		return n;
	}

	/** Taps the list's search field, types the keyword in the search screen and searches. */
	static Option7SearchActivity search(SpotliveModule list, String keyword) throws Exception {
		Activity app = (Activity) list.getContext();
		pause();
		// Tapping the title starts the search screen for a result; Robolectric does not launch it,
		// so the test builds it from the started intent.
		list.title_text.performClick();
		Intent started = shadowOf(app).getNextStartedActivityForResult().intent;
		Option7SearchActivity search = Robolectric.buildActivity(Option7SearchActivity.class, started).setup().get();
		((EditText) search.findViewById(A.Y("R.id.search_edit_txt"))).setText(keyword);
		HomeScreensTest.find(search.getWindow().getDecorView(), "搜索").performClick();
		// A search finishes the search screen; its result is then handed to the list's activity as
		// the system would deliver it.
		assertTrue(search.isFinishing());
		shadowOf(app).receiveResult(started, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		return search;
	}

	@Test
	public void boothSearchListsTheMatchingBoothsAndNoMatchShowsTheEmptyMessage() throws Exception {
		final UIViewAcitivity list = openBoothList();
		search(list.getModuleLayout(), "轮胎");
		// The keyword matches two booths, and the list's title takes the keyword.
		waitFor(() -> boothNames(listView(list.getModuleLayout())).toString().equals("[西湖汽配城, 滨江轮胎店]"));
		assertEquals("轮胎", list.getModuleLayout().title_text.getText().toString());

		search(list.getModuleLayout(), "螺旋桨");
		// A keyword with no match empties the list and shows the empty message.
		waitFor(() -> listView(list.getModuleLayout()).getCount() == 0);
		assertTrue(texts(list.getModuleLayout()).contains("暂无数据"));
	}

	@Test
	public void boothRowsWithProductsShowTheFirstTwoAndTheRestOnATap() throws Exception {
		placeDevice();
		final UIViewAcitivity screen = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "商家与团购");
		assertTrue(screen.getModuleLayout() instanceof MerchantsSearchByKeys);
		waitFor(() -> texts(screen.getModuleLayout()).contains("其它1个团购"));
		assertTrue(texts(screen.getModuleLayout()).containsAll(List.of("西湖汽配城", "陶瓷刹车片", "刹车盘")));
		assertTrue(!texts(screen.getModuleLayout()).contains("米其林轮胎 205/55R16"));

		pause();
		HomeScreensTest.find(screen.getModuleLayout(), "其它1个团购").performClick();
		waitFor(() -> texts(screen.getModuleLayout()).contains("米其林轮胎 205/55R16"));
	}

	@Test
	public void aNextPageThatRepeatsAShownBoothIsNotAdded() throws Exception {
		placeDevice();
		final UIViewAcitivity screen = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "商家与团购");
		final ListView list = BoothsTest.first(screen.getModuleLayout(), ListView.class);
		waitFor(() -> list.getCount() == 5);
		// a new booth nearer than all others moves the fifth booth onto the second page
		server.putBooth("QIPEI_SECRET_KEY", "{\"id\": \"3007\", \"name\": \"湖滨汽配\", \"images\": [], \"categories\": [],"
				+ " \"addresses\": [{\"province\": \"浙江\", \"city\": \"杭州\", \"latitude\": \"30.2595\", \"longitude\": \"120.1305\"}]}");
		// Scrolling to the last row lets an upward drag at the bottom ask for the next page.
		list.setSelection(4);
		waitFor(() -> list.getLastVisiblePosition() == 4);
		// Dragging from y 600 to 100 pulls up; the loading text shows while the page is fetched.
		ItemListsTest.drag(first(screen.getModuleLayout(), PullToRefreshLayout.class), 600, 100);
		assertTrue(texts(screen.getModuleLayout()).contains("正在加载…"));
		waitFor(() -> !texts(screen.getModuleLayout()).contains("正在加载…"));
		// The second page starts with the booth that was fifth, already shown, so the list keeps
		// its five booths.
		assertEquals("[西湖汽配城, 城北机油专卖, 滨江轮胎店, 萧山刹车片批发, 下沙汽车配件]", boothNames(list).toString());
	}

	@Test
	public void aSearchTheServerFailsShowsTheEmptyMessage() throws Exception {
		final UIViewAcitivity list = openBoothList();
		// With the server stopped, the search request fails; the failure shows the empty message
		// and leaves no rows.
		server.stop();
		search(list.getModuleLayout(), "轮胎");
		waitFor(() -> texts(list.getModuleLayout()).contains("暂无数据"));
		assertEquals(0, listView(list.getModuleLayout()).getCount());
	}

	@Test
	public void searchHistoryIsKeptWithoutDuplicatesAndCleared() throws Exception {
		UIViewAcitivity list = openBoothList();
		search(list.getModuleLayout(), "轮胎");
		search(list.getModuleLayout(), "机油");
		search(list.getModuleLayout(), "轮胎");
		pause();
		list.getModuleLayout().title_text.performClick();
		Option7SearchActivity search = Robolectric.buildActivity(Option7SearchActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
		ListView history = first(search.getWindow().getDecorView(), ListView.class);
		// Newest first, and the keyword searched twice is kept once.
		assertEquals("[机油, 轮胎]", List.of(history.getItemAtPosition(0), history.getItemAtPosition(1)).toString());
		assertEquals(2, history.getCount());

		HomeScreensTest.find(search.getWindow().getDecorView(), "清空搜索历史").performClick();
		// Clearing empties both the shown list and the stored history.
		assertEquals(0, history.getCount());
		assertTrue(SearchHistory.getSearchHistory(search).isEmpty());
	}

	/**
	 * Depth first, the view before its children; null when nothing matches.
	 */
	static <T extends View> T first(View view, Class<T> type) {
		if (type.isInstance(view))
			return type.cast(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				T found = first(((ViewGroup) view).getChildAt(i), type);
				if (found != null)
					return found;
			}
		return null;
	}
}
