/*
 * Drives the logistics and poetry-club apps end to end under Robolectric against the test server
 * that AppTestBase provides as server. Each test opens a tab of one app by its key, logs in where
 * needed, taps through the screens and checks both the texts the adapters build and the records
 * the server kept. The static helpers goods, rows, row and list are shared with other tests and
 * read a tabbed module's pager pages. deal confirms a bid over HTTP before the driver's app opens,
 * so that test starts from a won bid.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.forum.PersonalSpaceModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.sanjinxing.fragments.SanFragmentStatePagerAdapter;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBidding;
import com.dalrator.sdk.ui.module.wuliushijie.WuliushijieBuyerBids;
import com.dalrator.sdk.ui.module.wuliushijie.lable.WLSJ_LableOnTitleModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJBoothDetailsModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJLinesModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJ_DriversNearByModule;
import com.dalrator.sdk.ui.module.xing.XingAuditModule;
import com.dalrator.sdk.ui.module.xing.XingNearByModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class LogisticsTest extends AppTestBase {

	/**
	 * App keys that choose which app LoginTest starts; SHIPPER is also sent as the Aysecret header
	 * in deal.
	 */
	static final String SHIPPER = "WULIUSHIJIE_SECRET_KEY_1";
	static final String DRIVER = "WULIUSHIJIE_SECRET_KEY_2";
	static final String XING = "SHIGEWANLIXING_SECRET_KEY";

	@Test
	public void theLinesShowARandomPageByPriorityWithTheVBadgeAndARouteSearchAsksForStartEnd() throws Exception {
		// The device is placed before the tab opens, since the lines asserted below are described
		// as the nearest ones.
		BoothsTest.placeDevice();
		final SpotliveModule lines = LoginTest.openTab(this, SHIPPER, "物流专线");
		assertTrue(lines instanceof WLSJLinesModule);
		final ListView list = BoothsTest.listView(lines);
		// Waiting for more than one entry ensures the first load has arrived; rows then skips the
		// header views and flattens every row's texts into one list.
		waitFor(() -> list.getAdapter().getCount() > 1);
		List<String> shown = rows(list);
		// the two pages of the five nearest and the rest; the line whose listing ended is never shown
		if (shown.contains("杭州市-温州市")) {
			assertEquals(List.of("杭州市-苏州市", "顺达物流", "杭州市-宁波市", "通程物流", "杭州市-南京市", "安达专线", "杭州市-广州市", "远航专线",
					"杭州市-温州市", "快运专线"), shown);
			// getView with a null convertView builds a fresh row, so the badge check does not
			// depend on which children happen to be laid out.
			assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(A.Y("R.id.wlsj_lines_v_icon")).getVisibility());
			assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(A.Y("R.id.wlsj_lines_v_icon")).getVisibility());
		} else {
			assertEquals(List.of("杭州市-深圳市", "鸿运物流"), shown);
		}

		Activity app = (Activity) lines.getContext();
		pause();
		((View) lines.findViewById(A.Y("R.id.wlsj_search_simple_layout")).getParent()).performClick();
		ReleaseFormsTest.run(app, Wlsj_EnterCityActivity.class, s -> {
			ReleaseFormsTest.pick(s, 1, 0);
			// After the first pick the city screen must still be open: a route needs both a start
			// and an end before the search runs.
			assertFalse(s.isFinishing());
			ReleaseFormsTest.pick(s, 2, 0);
		});
		// Both candidate first lines must be gone, because either page may have been showing
		// before the search.
		waitFor(() -> !rows(list).contains("顺达物流") && !rows(list).contains("鸿运物流"));
		assertEquals(List.of("杭州市-南京市", "安达专线"), rows(list));
	}

	@Test
	public void aLineShowsItsDetailsAndItsPhonesAreOfferedToCall() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule lines = LoginTest.openTab(this, SHIPPER, "物流专线");
		Activity app = (Activity) lines.getContext();
		pause();
		((View) lines.findViewById(A.Y("R.id.wlsj_search_simple_layout")).getParent()).performClick();
		ReleaseFormsTest.run(app, Wlsj_EnterCityActivity.class, s -> {
			for (int province : new int[] { 1, 2 })
				ReleaseFormsTest.pick(s, province, province == 1 ? 0 : 1);
		});
		waitFor(() -> rows(BoothsTest.listView(lines)).equals(List.of("杭州市-苏州市", "顺达物流")));
		// This pops the city screen's intent off the queue, so that next(app) returns the details
		// screen and not the chooser.
		shadowOf(app).getNextStartedActivity();
		ListView list = BoothsTest.listView(lines);
		pause();
		list.performItemClick(list.getChildAt(1), 1, 0);
		UIViewAcitivity details = next(app);
		assertTrue(details.getModuleLayout() instanceof WLSJBoothDetailsModule);
		waitFor(() -> texts(details.getModuleLayout()).contains("专线: 杭州市-苏州市"));
		assertTrue(texts(details.getModuleLayout()).containsAll(List.of("顺达物流", "杭州至苏州，每日发车，当日达", "电话 : 0571-82220001", "周经理")));
		assertEquals(View.VISIBLE, details.findViewById(A.Y("R.id.merchant_details_v_icon")).getVisibility());

		// two numbers: the sheet offers both, and the one chosen is dialled once confirmed
		LoginTest.tap(details.getModuleLayout(), "merchant_details_phone");
		ReleaseFormsTest.choose("13700000031");
		assertEquals("13700000031", LoginTest.dialogMessage());
		LoginTest.ok();
		// The dial intent is read from the details activity, because that screen starts it.
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000031", dial.getData().toString());
	}

	@Test
	public void aXingUserNotYetAMemberAppliesWithSixFieldsAndTheDialogClosesTheForm() throws Exception {
		SpotliveTabBarRootActivity home = LoginTest.start(this, XING, "诗友圈");
		SpotliveModule forum = HomeScreensTest.tapCell(home, "诗友圈").getModuleLayout();
		LoginTest.login(forum, "13900000001", "xing123");
		// An account that has not yet been approved gets a dialog instead of the forum; OK opens
		// the audit form as the next activity while home stays open.
		assertEquals("请先提交审核,才能进行交流", LoginTest.dialogMessage());
		LoginTest.ok();
		assertFalse(home.isFinishing());
		UIViewAcitivity screen = next((Activity) forum.getContext());
		SpotliveModule form = screen.getModuleLayout();
		assertTrue(form instanceof XingAuditModule);

		LoginTest.type(form, "xing_audit_name", "李白");
		// With only the first field filled, the submit is refused with a prompt for the second
		// field, so the form checks its fields before it sends anything.
		LoginTest.tap(form, "xing_audit_submit");
		assertEquals("请输入笔名", LoginTest.dialogMessage());
		LoginTest.ok();
		LoginTest.type(form, "xing_audit_another_name", "青莲居士");
		LoginTest.type(form, "xing_audit_id", "330100199001011234");
		LoginTest.type(form, "xing_audit_phone", "13900000001");
		LoginTest.type(form, "xing_audit_address", "杭州市西湖区");
		// The description has spaces around it; the comment asserted below shows them trimmed,
		// with the six fields joined by commas in form order.
		LoginTest.type(form, "xing_audit_desc", " 爱写诗 ");
		LoginTest.tap(form, "xing_audit_submit");
		assertEquals("资料上传成功，请等待审核结果", LoginTest.dialogMessage());
		JSONObject application = server.applications(XING).get(0);
		assertEquals("13900000001", application.getString("phone"));
		assertEquals("李白,青莲居士,330100199001011234,13900000001,杭州市西湖区,爱写诗",
				application.getJSONObject("requestData").getString("comment"));
		LoginTest.ok();
		// OK on the success dialog finishes the audit screen.
		assertTrue(screen.isFinishing());

		// a second application while the first is pending is refused
		LoginTest.tap(form, "xing_audit_submit");
		assertEquals("资料上传失败，请重新提交", LoginTest.dialogMessage());
		assertEquals(1, server.applications(XING).size());
	}

	/** The shipper's app, logged in, on its "我的货物" tab with the goods listed. */
	static SpotliveModule goods(AppTestBase test) throws Exception {
		final SpotliveModule tabs = LoginTest.openTab(test, SHIPPER, "我的货物");
		assertTrue(tabs instanceof WLSJ_LableOnTitleModule);
		LoginTest.login(tabs, "13700000011", "huozhu123");
		waitFor(() -> rows(tabs, 0) == 3);
		return tabs;
	}

	/** The rows of a list under its header, as its adapter makes them. */
	static List<String> rows(ListView list) {
		List<String> shown = new java.util.ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++)
			shown.addAll(row(list, i));
		return shown;
	}

	/** A row of a list as its adapter makes it. */
	static List<String> row(ListView list, int i) {
		// The row is detached, so it is measured at an exact 1080-pixel width with an unspecified
		// height and then laid out before its texts are read.
		View row = list.getAdapter().getView(i, null, list);
		row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
		row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
		return texts(row);
	}

	static ListView list(SpotliveModule tabs, int page) {
		// This throws if the pager or the page's fragment view is not built yet; the int overload
		// of rows checks both before calling it.
		ViewPager pager = (ViewPager) tabs.findViewById(A.Y("R.id.lable_ontitle_mViewPager"));
		return (ListView) ((SanFragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView()
				.findViewById(A.Y("R.id.personal_space_listview"));
	}

	/** The rows of a tab's list, or -1 while the pager, the page or its list is not built yet. */
	static int rows(SpotliveModule tabs, int page) {
		ViewPager pager = (ViewPager) tabs.findViewById(A.Y("R.id.lable_ontitle_mViewPager"));
		if (pager.getAdapter() == null || ((SanFragmentStatePagerAdapter) pager.getAdapter()).getItem(page).getView() == null)
			return -1;
		ListView list = list(tabs, page);
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount();
	}

	@Test
	public void theShipperSeesHisGoodsChoosesAnIdleOrBusyDriversBidOnceAndTheOrderIsListed() throws Exception {
		final SpotliveModule tabs = goods(this);
		// newest first: start and end, car type, use time, mileage, submit time
		assertEquals(List.of("起点", "张货主", "13700000011", "文三路100号", "终点", "陈先生", "13700000023", "中山西路2号", "", "6.8米高栏车", "",
				"2026-12-24 07:30", "150公里", "提交时间: ", "2025-12-08 13:20:00", "查看竞价"), row(list(tabs, 0), 0));
		// In the flat row shown above, index 9 is the car type, so this checks the second row's
		// vehicle.
		assertEquals("面包车", row(list(tabs, 0), 1).get(9));

		Activity app = (Activity) tabs.getContext();
		ListView rows = list(tabs, 0);
		pause();
		// The third goods row is clicked through a freshly built view, which opens the bids screen
		// for that goods.
		rows.getAdapter().getView(2, null, rows).performClick();
		final UIViewAcitivity bids = next(app);
		assertTrue(bids.getModuleLayout() instanceof WuliushijieBuyerBids);
		waitFor(() -> texts(bids.getModuleLayout()).contains("司机老王 (忙)"));
		assertTrue(texts(bids.getModuleLayout()).containsAll(List.of("服装", "1.5吨", "4.2米厢式货车", "12立方", "轻拿轻放", "180公里",
				"浙江省杭州市西湖区文三路100号", "上海市上海市浦东新区张江路8号", "司机老李 (闲)", "¥1200", "¥1100", "选该车主")));

		ListView drivers = (ListView) bids.findViewById(A.Y("R.id.buyerbids_siji_list"));
		pause();
		drivers.performItemClick(drivers.getChildAt(1), 1, 0);
		// Child 1 is a busy driver, so the confirmation first warns that the driver is busy.
		assertEquals("该车主处于忙碌中，你确定选择该车主？", LoginTest.dialogMessage());
		LoginTest.ok();
		waitFor(() -> "已选择该车主".equals(ShadowToast.getTextOfLatestToast()));
		// Choosing bid 1 marks it as the deal and creates one order: the shipper is the buyer,
		// that driver is the courier, and the due amount is that bid's price.
		assertTrue(server.bids(SHIPPER).get(1).getBooleanValue("hasDeal"));
		JSONObject order = server.orders(SHIPPER).get(0);
		assertEquals("13700000011", order.getString("buyer"));
		assertEquals("13700000002", order.getString("courier"));
		assertEquals(1100, order.getIntValue("totalDue"));
		// a bid already chosen is not sent again, and the goods' other bids are refused
		pause();
		drivers.performItemClick(drivers.getChildAt(1), 1, 0);
		LoginTest.ok();
		// Choosing the same bid again only raises a toast and creates no second order.
		assertEquals("已经同意该竞标结果,无需重复提交", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.orders(SHIPPER).size());
		pause();
		drivers.performItemClick(drivers.getChildAt(0), 0, 0);
		assertEquals("你确定选择该车主？", LoginTest.dialogMessage());
		LoginTest.ok();
		// The refused bid gives no visible sign to wait for, so the test sleeps and then idles the
		// main looper before reading the server's state.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(server.bids(SHIPPER).get(0).getBooleanValue("hasDeal"));
		assertEquals(1, server.orders(SHIPPER).size());

		// the goods are taken: off the goods in bidding, on the orders
		bids.finish();
		HomeScreensTest.tapHolder(tabs, "已中标");
		waitFor(() -> rows(tabs, 1) == 1);
		// Only the first three texts are checked (route, goods and price); the price shows as a
		// decimal.
		assertEquals(List.of("杭州市西湖区文三路100号 → 上海市浦东新区张江路8号", "服装", "¥1100.0"), row(list(tabs, 1), 0).subList(0, 3));
	}

	/** The shipper accepts a driver's bid through the server, as the shipper's app does. */
	void deal(long pid, String driverImageId) throws Exception {
		HttpURLConnection login = (HttpURLConnection) new URL(server.baseUrl() + "/zapp/login").openConnection();
		login.setRequestProperty("Aysecret", SHIPPER);
		login.setDoOutput(true);
		login.getOutputStream().write("{\"phone\": \"13700000011\", \"password\": \"huozhu123\"}".getBytes(StandardCharsets.UTF_8));
		assertEquals(200, login.getResponseCode());
		String cookies = "";
		// The header map can hold a null key for the status line; equalsIgnoreCase on null is
		// false, so that entry is skipped.
		for (java.util.Map.Entry<String, List<String>> h : login.getHeaderFields().entrySet())
			if ("Set-Cookie".equalsIgnoreCase(h.getKey()))
				cookies = String.join("; ", h.getValue()).replace("; Path=/", "");
		HttpURLConnection confirm = (HttpURLConnection) new URL(server.baseUrl() + "/zapp/bid/confirm?pid=" + pid + "&sid=" + driverImageId)
				.openConnection();
		confirm.setRequestProperty("Aysecret", SHIPPER);
		confirm.setRequestProperty("Cookie", cookies);
		assertEquals(200, confirm.getResponseCode());
	}

	@Test
	public void theDriverSeesTheGoodsHeBidOnWithHisQuoteAndTheTaskOfTheBidTheShipperChose() throws Exception {
		// The bid is confirmed before the driver's app opens, so his list already shows it as won.
		deal(7101, "u-ws2");
		final SpotliveModule tabs = LoginTest.openTab(this, DRIVER, "我的竞价");
		LoginTest.login(tabs, "13700000002", "siji123");
		waitFor(() -> rows(tabs, 0) == 2);
		// his newest bid first, the route without names and phones
		assertEquals(List.of("起点", "文三路100号", "终点", "中山路1号", "", "面包车", "", "2026-12-22 09:00", "200公里", "提交时间: ",
				"2025-12-07 09:33:20", "查看报价"), row(list(tabs, 0), 0));

		ListView rows = list(tabs, 0);
		pause();
		// The second bid row opens the quote screen, which marks his price as won.
		rows.getAdapter().getView(1, null, rows).performClick();
		UIViewAcitivity quote = next((Activity) tabs.getContext());
		assertTrue(quote.getModuleLayout() instanceof WuliushijieBidding);
		assertTrue(texts(quote.getModuleLayout()).containsAll(List.of("查看报价", "服装", "4.2米厢式货车", "我的报价: ¥1100 (已中标)")));

		quote.finish();
		HomeScreensTest.tapHolder(tabs, "已中标");
		waitFor(() -> rows(tabs, 1) == 1);
		assertEquals(List.of("杭州市西湖区文三路100号 → 上海市浦东新区张江路8号", "服装", "¥1100.0"), row(list(tabs, 1), 0).subList(0, 3));
	}

	@Test
	public void xingFriendsWithinTheItemsRadiusAreListedAfterLoginAndARowOpensTheFriendsSpace() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule near = LoginTest.openTab(this, XING, "附近诗友");
		assertTrue(near instanceof XingNearByModule);
		LoginTest.login(near, "13900000001", "xing123");
		final ListView list = BoothsTest.listView(near);
		// Exactly two friends are expected: only those within the item's radius, and not the
		// logged-in user.
		waitFor(() -> list.getAdapter().getCount() == 2);
		// within 20 km, nearest first, the user himself left out
		assertEquals(List.of("西湖诗社"), row(list, 0));
		assertEquals(List.of("老诗人"), row(list, 1));

		pause();
		list.getAdapter().getView(0, null, list).performClick();
		UIViewAcitivity space = next((Activity) near.getContext());
		assertTrue(space.getModuleLayout() instanceof PersonalSpaceModule);
		// currentInfo is static, so the opened space's user can be read straight from the class.
		assertEquals("u-xg4", PersonalSpaceModule.currentInfo.getImageId());
	}

	@Test
	public void driversWithin3KmAreListedNearestFirstWithTheirDistanceARowOpensTheSpaceAndThePhoneCalls() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule near = LoginTest.openTab(this, SHIPPER, "附近车主");
		assertTrue(near instanceof WLSJ_DriversNearByModule);
		waitFor(() -> near.listView.getAdapter().getCount() == 2);
		assertEquals(List.of("司机老李(4.2米厢式货车)", "车牌号 : 浙A12345", "距离 : 0.44km"), row(near.listView, 0));
		assertEquals(List.of("司机老王(6.8米高栏车)", "车牌号 : 暂无", "距离 : 2.29km"), row(near.listView, 1));

		Activity app = (Activity) near.getContext();
		// Despite its name, first holds the adapter's row at position 1; its call icon shows that
		// driver's number, and OK dials it.
		View first = near.listView.getAdapter().getView(1, null, near.listView);
		pause();
		first.findViewById(A.Y("R.id.driver_nearby_item_right_icon")).performClick();
		assertEquals("13700000002", LoginTest.dialogMessage());
		LoginTest.ok();
		assertEquals("tel:13700000002", shadowOf(app).getNextStartedActivity().getData().toString());
		pause();
		first.performClick();
		UIViewAcitivity space = next(app);
		assertTrue(space.getModuleLayout() instanceof PersonalSpaceModule);
		// Tapping the row itself opens that driver's personal space.
		assertEquals("u-ws2", PersonalSpaceModule.currentInfo.getImageId());
	}
}
