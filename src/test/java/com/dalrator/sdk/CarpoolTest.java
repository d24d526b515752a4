/*
 * Tests the carpool flows of two tenant apps against the shared server, one under the passenger
 * key and one under the driver key. Covered are finding trips, filtering them by route and seeing
 * them on a map, booking seats and paying now or later, posting ride requests and trip offers,
 * bidding on requests and choosing a bid, deleting entries, driver registration and approval, and
 * paying, confirming and rating orders. A test moves between the two apps by starting each under
 * its key, and logs in or out through the login helpers before screens that need a user. Results
 * are checked on screen and in the orders, bids, applications and ratings the server stores.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSONObject;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.AnotherWebViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingProductSearchModule;
import com.dalrator.sdk.ui.stage.PoiSearchActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class CarpoolTest extends AppTestBase {

	/**
	 * The passenger key is also where the server keeps the orders, bids and driver applications,
	 * so tests in the driver app read them there too.
	 */
	static final String PASSENGER = "SANJINXING_SECRET_KEY";
	static final String DRIVER = "SANJINXING_DRIVER_SECRET_KEY";

	/** Starts the app under the key and opens the cell of its home page. */
	UIViewAcitivity open(String key, String cell) throws Exception {
		// Starts the app under the key, then taps the cell on its home page and returns the screen
		// that opened.
		return HomeScreensTest.tapCell(LoginTest.start(this, key, cell), cell);
	}

	/** Logs in on the user tab of the app under the key. */
	void login(String key, String phone, String password) throws Exception {
		SpotliveModule me = LoginTest.openTab(this, key, "我的");
		// The user tab may show the phone field only after it has loaded, so the login waits until
		// the field exists and is on screen.
		waitFor(() -> me.findViewById(A.Y("R.id.login_ui_phone")) != null && me.findViewById(A.Y("R.id.login_ui_phone")).isShown());
		LoginTest.login(me, phone, password);
	}

	static void logout(Context screen) throws Exception {
		DalratorLoginAdapter.loginOut(screen);
		// Logging out is asynchronous, and the next login would otherwise find the old user still
		// logged in.
		waitFor(() -> !DalratorLoginAdapter.hasLogin());
	}

	/** Taps the list row that shows the text. */
	static void tapRow(View screen, String text) throws Exception {
		// Rows arrive with the server's answer, so the row is awaited before it is tapped.
		waitFor(() -> HomeScreensTest.find(screen, text) != null);
		UserPageTest.tapItem(screen, text);
	}

	/** Deletes the row that shows the text, confirmed, and waits for it to go. */
	static void delete(SpotliveModule screen, String text) throws Exception {
		tapRow(screen, text);
		// Two dialogs follow each other: the confirmation, then the success message once the
		// server has answered.
		assertEquals("您确定删除?", LoginTest.dialogMessage());
		LoginTest.ok();
		waitFor(() -> "删除成功".equals(LoginTest.dialogMessage()));
		LoginTest.ok();
		waitFor(() -> !texts(screen).contains(text));
	}

	/** Picks a place in the place search the form opened for its row: typed, with its point. */
	static void place(Activity app, String... fields) {
		// The fields fill the inputs in the order of these hints. Fewer fields leave the later
		// inputs untouched, and more than six run past the hints and throw
		// ArrayIndexOutOfBoundsException.
		String[] hints = { "地点", "省", "市", "区", "纬度", "经度" };
		ReleaseFormsTest.run(app, PoiSearchActivity.class, s -> {
			for (int i = 0; i < fields.length; i++)
				LoginTest.typeIn(s, hints[i], fields[i]);
			ReleaseFormsTest.confirm(s);
		});
	}

	/** Fills the form's start, end, count and time. */
	static void fillTrip(SpotliveModule form, String count) throws Exception {
		Activity app = (Activity) form.getContext();
		ListView rows = (ListView) form.findViewById(A.Y("R.id.to_carpool_start_layout"));
		pause();
		// Row 0 of the form's list is the start and row 1 the end. Each tap opens the place search
		// that place then fills in.
		rows.performItemClick(null, 0, 0);
		place(app, "文三路", "浙江省", "杭州市", "西湖区", "30.28", "120.13");
		pause();
		rows.performItemClick(null, 1, 0);
		place(app, "天一广场", "浙江省", "宁波市", "海曙区", "29.87", "121.55");
		// The count and the time are chosen in the pickers these two taps open.
		LoginTest.tap(form, "to_carpool_num_value");
		ReleaseFormsTest.choose(count);
		LoginTest.tap(form, "to_carpool_time_value");
		ReleaseFormsTest.chooseTime(app, 2026, 11, 24, 7, 30);
	}

	/** Shows the tab of the carpool orders' screen. */
	static void showTab(SpotliveModule tabs, String title) throws Exception {
		// The tab titles appear only after the screen has loaded them.
		waitFor(() -> HomeScreensTest.find(tabs.title_layout, title) != null);
		HomeScreensTest.tapHolder(tabs.title_layout, title);
	}

	/** Rates the user on the rating screen the details opened. */
	static void rate(UIViewAcitivity details, int stars) throws Exception {
		// The rating screen is the activity the details screen started last. The stars are set on
		// the bar directly, then submitted.
		SpotliveModule rating = next(details).getModuleLayout();
		((RatingBar) rating.findViewById(A.Y("R.id.rate_stars"))).setRating(stars);
		LoginTest.tap(rating, "rate_submit");
	}

	@Test
	public void aPassengerFindsTheDriversTripsNarrowsThemByRouteAndSeesThemOnTheMap() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule search = open(PASSENGER, "找车").getModuleLayout();
		assertTrue(search instanceof SanjinxingProductSearchModule);
		// The list has loaded once a driver's row shows.
		waitFor(() -> texts(search).contains("王师傅-大众朗逸"));
		List<String> shown = texts(search);
		assertTrue(shown.toString(), shown.containsAll(List.of("2026-12-20 08:00:00", "杭州市西湖区文三路", "宁波市海曙区天一广场", "3座",
				"¥50.0", "2026-12-21 09:30:00", "已成交")));
		// the passengers' own requests are no trips
		assertFalse(shown.contains("杭州市西湖区黄龙"));

		// the route search: from 杭州市 to 宁波市
		pause();
		search.findViewById(A.Y("R.id.search_edit_txt")).performClick();
		Activity app = (Activity) search.getContext();
		ReleaseFormsTest.run(app, Wlsj_EnterCityActivity.class, s -> {
			for (int city : new int[] { 0, 1 })
				ReleaseFormsTest.pick(s, 1, city);
		});
		// The two picks set the route. The trip outside that route leaves the list, while the trip
		// on it stays.
		waitFor(() -> !texts(search).contains("2026-12-21 09:30:00"));
		assertTrue(texts(search).contains("2026-12-20 08:00:00"));

		// the title button shows the trips near the device on the map
		pause();
		// The title button swaps the list for the map: the map's popup shows and the list view is
		// hidden.
		search.title_qrcode.performClick();
		waitFor(() -> HomeScreensTest.find(search, "杭州市西湖区文三路-宁波市海曙区天一广场") != null);
		assertTrue(search.findViewById(A.Y("R.id.map_pop_bottom")).isShown());
		assertFalse(BoothsTest.listView(search).isShown());
		// the trip of Nanjing is farther than 50 km
		assertEquals(null, HomeScreensTest.find(search, "南京市玄武区新街口-苏州市姑苏区观前街"));
	}

	@Test
	public void aPassengerBooksSeatsPayingNowOrLaterTheSeatsGoDownAndAFullTripIsRefused() throws Exception {
		login(PASSENGER, "13610000001", "cheng123");
		// his order list, scrolled to its end, waits in the background
		ActivityController<UIViewAcitivity> list = HomeScreensTest.tapCellController(LoginTest.start(this, PASSENGER, "我的订单"), "我的订单");
		SpotliveModule orders = list.get().getModuleLayout();
		waitFor(() -> texts(orders).contains("2026-12-26 18:00:00"));
		ItemListsTest.loadMore(orders, BoothsTest.first(orders, AbsListView.class), 1);
		// Pausing leaves the order list built but not resumed. Resuming it later shows whether it
		// reloads the new orders.
		list.pause();
		UIViewAcitivity searchScreen = open(PASSENGER, "找车");
		SpotliveModule search = searchScreen.getModuleLayout();
		// This trip has no seats left, so tapping it is refused with a dialog and no payment
		// screen opens.
		tapRow(search, "2026-12-21 09:30:00");
		assertEquals("座位已被抢空,请选择其他车辆", LoginTest.dialogMessage());
		LoginTest.ok();

		// pay now: one rider, through Alipay, which answers unpaid
		tapRow(search, "2026-12-20 08:00:00");
		SpotliveModule pay = next(searchScreen).getModuleLayout();
		assertTrue(texts(pay).toString(), texts(pay).containsAll(List.of("王师傅", "大众朗逸", "出发：2026-12-20 08:00:00", "1人", "¥50.0")));
		HomeScreensTest.tapText(pay, "立即支付");
		assertEquals("支付失败,您可以到订单列表继续支付", LoginTest.dialogMessage());
		// Even unpaid, the order is stored. The newest order comes first, with paymentStatus 200
		// and the driver's phone as courier.
		JSONObject order = server.orders(PASSENGER).get(0);
		assertEquals(200, order.getIntValue("paymentStatus"));
		assertEquals("13710000001", order.getString("courier"));

		// pay later, from a new search that shows the two seats left: three riders are refused, two go
		searchScreen = open(PASSENGER, "找车");
		search = searchScreen.getModuleLayout();
		tapRow(search, "2026-12-20 08:00:00");
		pay = next(searchScreen).getModuleLayout();
		LoginTest.tap(pay, "sjx_buy_driver_num");
		ReleaseFormsTest.choose("3");
		assertTrue(texts(pay).containsAll(List.of("3人", "¥150.0")));
		HomeScreensTest.tapText(pay, "下车再付");
		// Three riders exceed the two seats left, so the submit fails and the count stays at
		// three: two from the seed and the unpaid one.
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, server.orders(PASSENGER).size());
		LoginTest.tap(pay, "sjx_buy_driver_num");
		ReleaseFormsTest.choose("2");
		assertTrue(texts(pay).containsAll(List.of("2人", "¥100.0")));
		HomeScreensTest.tapText(pay, "下车再付");
		// the seed holds two orders
		waitFor(() -> server.orders(PASSENGER).size() == 4);
		order = server.orders(PASSENGER).get(0);
		// Paying later stores paymentStatus 211 and the total for two riders at 50 each, 100.
		assertEquals(211, order.getIntValue("paymentStatus"));
		assertEquals(100, order.getIntValue("totalDue"));
		// back on the order list, the new orders show
		list.resume();
		waitFor(() -> texts(orders).contains("2026-12-20 08:00:00"));

		// no seat is left: the trip shows as taken
		SpotliveModule again = open(PASSENGER, "找车").getModuleLayout();
		waitFor(() -> texts(again).contains("王师傅-大众朗逸"));
		// No row offers three seats any more, and both full trips show as done.
		assertFalse(texts(again).contains("3座"));
		assertEquals(2, java.util.Collections.frequency(texts(again), "已成交"));
	}

	@Test
	public void aPassengerAsksForARideWhichIsStoredAndDriversSeeIt() throws Exception {
		login(PASSENGER, "13610000002", "cheng456");
		SpotliveModule form = open(PASSENGER, "我要拼车").getModuleLayout();
		assertTrue(texts(form).containsAll(List.of("乘客人数", "用车时间")));
		// Unlike the driver's form tested below, the passenger's form has no price row on screen.
		assertFalse(form.findViewById(A.Y("R.id.to_carpool_price_layout")).isShown());
		fillTrip(form, "2");
		assertTrue(texts(form).toString(), texts(form).containsAll(List.of("2人", "2026-12-24 07:30:00")));
		LoginTest.tap(form, "to_carpool_submit");
		// The request is stored before this dialog shows, which is why the drivers' list can find
		// it next.
		assertEquals("您的行程已经推送给附近的司机,请在我的订单中查看司机竞价", LoginTest.dialogMessage());

		// the drivers' app lists the request
		SpotliveModule requests = open(DRIVER, "乘客行程").getModuleLayout();
		waitFor(() -> texts(requests).contains("2026-12-24 07:30:00"));
		assertTrue(texts(requests).toString(), texts(requests).containsAll(List.of("杭州市西湖区文三路", "宁波市海曙区天一广场", "乘客小赵", "2人")));
	}

	@Test
	public void aDriverOffersATripAndAUserNotYetADriverIsToldToApplyFirst() throws Exception {
		login(DRIVER, "13710000001", "siji123");
		SpotliveModule form = open(DRIVER, "发布行程").getModuleLayout();
		assertTrue(texts(form).containsAll(List.of("剩余座位数", "出发时间", "乘客单价")));
		fillTrip(form, "4");
		LoginTest.type(form, "to_carpool_price_value", "60");
		LoginTest.tap(form, "to_carpool_submit");
		assertEquals("提交成功", LoginTest.dialogMessage());

		// The new offer must show in the passenger app's search.
		SpotliveModule trips = open(PASSENGER, "找车").getModuleLayout();
		// the new trip is the last row
		waitFor(() -> {
			// Each poll scrolls to the last row, because a ListView only builds the rows in view
			// and texts reads only built views.
			BoothsTest.listView(trips).setSelection(BoothsTest.listView(trips).getCount() - 1);
			return texts(trips).contains("2026-12-24 07:30:00");
		});
		assertTrue(texts(trips).containsAll(List.of("4座", "¥60.0")));

		// The second user has not become a driver, so the form is refused as soon as it opens.
		logout(form.getContext());
		login(DRIVER, "13710000002", "siji456");
		UIViewAcitivity refused = open(DRIVER, "发布行程");
		assertEquals("请您在首页先申请成为司机", LoginTest.dialogMessage());
		AlertDialog told = (AlertDialog) ShadowDialog.getLatestDialog();
		pause();
		// the form is in front (the home page's late sync takes the reference under the test's clock)
		ActivityReference.setActivity(refused);
		told.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Draining the looper runs the finish that the dialog's button posts.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(refused.isFinishing());
	}

	@Test
	public void aDriverBidsOnAPassengersRequestAndAUserNotYetADriverIsRefused() throws Exception {
		login(DRIVER, "13710000001", "siji123");
		SpotliveModule requests = open(DRIVER, "乘客行程").getModuleLayout();
		tapRow(requests, "2026-12-22 07:30:00");
		// Tapping a request opens a dialog for the price, which shows asynchronously.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog price = ShadowDialog.getLatestDialog();
		((EditText) price.findViewById(A.Y("R.id.ay_edit_dialog_message"))).setText("40");
		pause();
		price.findViewById(A.Y("R.id.ay_edit_dialog_ok")).performClick();
		assertEquals("竞标成功", LoginTest.dialogMessage());
		// his bid of 45 is now 40
		assertEquals(1, server.bids(PASSENGER).size());
		assertEquals("40", server.bids(PASSENGER).get(0).getString("price"));

		logout(requests.getContext());
		login(DRIVER, "13710000002", "siji456");
		SpotliveModule again = open(DRIVER, "乘客行程").getModuleLayout();
		tapRow(again, "2026-12-22 07:30:00");
		// The user who is not a driver is refused, and the stored bids stay unchanged.
		assertEquals("请您在首页先申请车主", LoginTest.dialogMessage());
		assertEquals(1, server.bids(PASSENGER).size());
	}

	@Test
	public void aPassengerChoosesADriversBidAndPaysItsPrice() throws Exception {
		login(PASSENGER, "13610000001", "cheng123");
		UIViewAcitivity mine = open(PASSENGER, "我的行程");
		tapRow(mine.getModuleLayout(), "杭州市西湖区黄龙");
		UIViewAcitivity bidsScreen = next(mine);
		SpotliveModule bids = bidsScreen.getModuleLayout();
		waitFor(() -> texts(bids).contains("王师傅-大众朗逸"));
		assertTrue(texts(bids).containsAll(List.of("报价:", "¥45", "选该司机")));
		pause();
		((ListView) bids.findViewById(A.Y("R.id.sjx_buyerbids_siji_list"))).performItemClick(null, 0, 0);
		assertEquals("你确定选择该司机？", LoginTest.dialogMessage());
		LoginTest.ok();
		// The payment screen is the activity the bids screen started after the confirmation.
		SpotliveModule pay = MiaomuTest.fetched(bidsScreen).getModuleLayout();
		// the request's riders at the bid's price
		waitFor(() -> texts(pay).contains("单人价格："));
		// The request's two riders at the bid's price of 45 come to 90.
		assertTrue(texts(pay).toString(), texts(pay).containsAll(List.of("¥45.0", "2人", "¥90.0")));
		HomeScreensTest.tapText(pay, "下车再付");
		// The seed holds two orders, so the new one makes three.
		waitFor(() -> server.orders(PASSENGER).size() == 3);
		JSONObject order = server.orders(PASSENGER).get(0);
		assertEquals(90, order.getIntValue("totalDue"));
		assertEquals("13710000001", order.getString("courier"));
		// The chosen bid is marked as having its deal.
		assertTrue(server.bids(PASSENGER).get(0).getBooleanValue("hasDeal"));
	}

	@Test
	public void aPassengerDeletesARequest() throws Exception {
		login(PASSENGER, "13610000001", "cheng123");
		SpotliveModule mine = open(PASSENGER, "管理行程").getModuleLayout();
		delete(mine, "杭州市西湖区黄龙");
		// the drivers no longer see it
		SpotliveModule requests = open(DRIVER, "乘客行程").getModuleLayout();
		// An adapter means the drivers' list has its answer, and the pause lets the rows be built
		// before the deleted request is looked for.
		waitFor(() -> BoothsTest.listView(requests).getAdapter() != null);
		pause();
		assertFalse(texts(requests).contains("2026-12-22 07:30:00"));
	}

	@Test
	public void aUserRegistersAsADriverPendingASecondApplicationIsRefusedAndOnceApprovedHeOffersTrips() throws Exception {
		login(DRIVER, "13710000002", "siji456");
		UIViewAcitivity screen = open(DRIVER, "司机注册");
		SpotliveModule form = screen.getModuleLayout();
		// the agreement
		HomeScreensTest.tapText(form, "车主注册合作协议");
		SpotliveModule agreement = next(screen).getModuleLayout();
		assertTrue(agreement instanceof AnotherWebViewModule);
		assertEquals("车主注册合作协议", agreement.getTitle());

		Activity app = (Activity) form.getContext();
		// Each of the three grid cells opens the camera, and takePhoto answers it, so the
		// application carries three images.
		for (int i = 0; i < 3; i++) {
			pause();
			((GridView) form.findViewById(A.Y("R.id.sanjinxing_driver_audit_gridview_1"))).performItemClick(null, i, 0);
			ReleaseFormsTest.takePhoto(app);
		}
		LoginTest.type(form, "sanjinxing_driver_audit_choose_context", "丰田卡罗拉");
		LoginTest.type(form, "sanjinxing_driver_audit_car_number", "浙B5432");
		LoginTest.tap(form, "sanjinxing_driver_audit_submit");
		// A plate of six characters is refused; the seven-character plate below is accepted.
		assertEquals("请输入正确车牌号", LoginTest.dialogMessage());
		LoginTest.type(form, "sanjinxing_driver_audit_car_number", "浙B54321");
		LoginTest.tap(form, "sanjinxing_driver_audit_submit");
		waitFor(() -> "资料上传成功，请等待审核结果".equals(LoginTest.dialogMessage()));
		List<JSONObject> filed = server.applications(PASSENGER);
		assertEquals(1, filed.size());
		assertEquals("pending", filed.get(0).getString("state"));
		// The stored comment joins the car model, the plate and a fixed platform word with
		// full-width commas.
		assertEquals("丰田卡罗拉，浙B54321，安卓", filed.get(0).getJSONObject("requestData").getString("comment"));
		assertEquals(3, filed.get(0).getJSONArray("images").size());

		// a second application
		SpotliveModule again = open(DRIVER, "司机注册").getModuleLayout();
		for (int i = 0; i < 3; i++) {
			pause();
			((GridView) again.findViewById(A.Y("R.id.sanjinxing_driver_audit_gridview_1"))).performItemClick(null, i, 0);
			ReleaseFormsTest.takePhoto((Activity) again.getContext());
		}
		LoginTest.type(again, "sanjinxing_driver_audit_choose_context", "丰田卡罗拉");
		LoginTest.type(again, "sanjinxing_driver_audit_car_number", "浙B54321");
		LoginTest.tap(again, "sanjinxing_driver_audit_submit");
		waitFor(() -> "您的注册信息已经在平台提交过,请联系示例车队客服!".equals(LoginTest.dialogMessage()));
		// The second application is refused, and the stored count stays at one.
		assertEquals(1, server.applications(PASSENGER).size());

		// approved, he offers a trip in the booth and category his application made
		server.approveDriver(PASSENGER, "13710000002");
		// The approval takes effect only after the driver logs in again.
		logout(again.getContext());
		login(DRIVER, "13710000002", "siji456");
		SpotliveModule offer = open(DRIVER, "发布行程").getModuleLayout();
		fillTrip(offer, "3");
		LoginTest.type(offer, "to_carpool_price_value", "45");
		LoginTest.tap(offer, "to_carpool_submit");
		assertEquals("提交成功", LoginTest.dialogMessage());
	}

	@Test
	public void aPassengerSeesHisOrdersPaysConfirmsTheRideAndRatesTheDriver() throws Exception {
		login(PASSENGER, "13610000002", "cheng456");
		SpotliveModule orders = open(PASSENGER, "我的订单").getModuleLayout();
		waitFor(() -> texts(orders).contains("2026-12-26 18:00:00"));
		// The unpaid order shows with its route and its price.
		assertTrue(texts(orders).toString(), texts(orders).containsAll(List.of("杭州市滨江区星光大道", "宁波市江北区老外滩", "未支付", "¥55.0")));

		UIViewAcitivity tabsScreen = open(PASSENGER, "拼车订单");
		SpotliveModule tabs = tabsScreen.getModuleLayout();
		showTab(tabs, "已中标");
		tapRow(tabsScreen.getWindow().getDecorView(), "2026-12-26 18:00:00");
		UIViewAcitivity details = next(tabsScreen);
		SpotliveModule order = details.getModuleLayout();
		assertTrue(texts(order).toString(), texts(order).containsAll(List.of("王师傅", "大众朗逸", "出发：2026-12-26 18:00:00", "未支付", "支付")));
		// Rating is hidden while the order is unpaid.
		assertFalse(HomeScreensTest.find(order, "评价").isShown());

		// Makes the next payment succeed.
		Fiap.nextAnswer = Fiap.success;
		HomeScreensTest.tapText(order, "支付");
		// The first dialog explains the payment and must be confirmed before it starts. The second
		// shows once the order has been completed.
		assertEquals("支付完成后，司机将收到您支付的车费", LoginTest.dialogMessage());
		LoginTest.ok();
		waitFor(() -> "您的订单已经完成！".equals(LoginTest.dialogMessage()));
		// The order at index 1 now has serviceStatus 30 and the paying user as buyer.
		assertEquals(30, server.orders(PASSENGER).get(1).getIntValue("serviceStatus"));
		assertEquals("13610000002", server.orders(PASSENGER).get(1).getString("buyer"));

		View rateDriver = order.findViewById(A.Y("R.id.sjx_order_details_rat_driver"));
		assertTrue(rateDriver.isShown());
		pause();
		rateDriver.performClick();
		rate(details, 5);
		// After a rating is submitted the button hides, and the server holds one rating of the
		// driver's user.
		waitFor(() -> !rateDriver.isShown());
		assertEquals(1, server.forum().ratings(PASSENGER, "user", "u-sjx-d1").size());
	}

	@Test
	public void aDriverSeesTheRequestsHeBidOnHisOrdersRatesAPassengerAndDeletesATrip() throws Exception {
		login(DRIVER, "13710000001", "siji123");
		UIViewAcitivity tabsScreen = open(DRIVER, "拼车订单");
		View decor = tabsScreen.getWindow().getDecorView();
		// The first tab lists the requests he bid on, which load from the server.
		waitFor(() -> HomeScreensTest.find(decor, "杭州市西湖区黄龙") != null);
		assertTrue(texts(decor).containsAll(List.of("乘客小张", "2026-12-22 07:30:00", "2人")));

		showTab(tabsScreen.getModuleLayout(), "已中标");
		waitFor(() -> HomeScreensTest.find(decor, "乘客小赵") != null && HomeScreensTest.find(decor, "乘客小赵").isShown());
		// the unpaid ride can't be confirmed yet
		View orders = HomeScreensTest.find(decor, "乘客小赵");
		while (!(orders instanceof AbsListView))
			orders = (View) orders.getParent();
		tapRow(orders, "乘客小赵");
		SpotliveModule order = next(tabsScreen).getModuleLayout();
		assertTrue(texts(order).contains("乘客小赵"));
		// An unpaid order shows neither the done button nor rating.
		assertFalse(order.findViewById(A.Y("R.id.sjx_order_details_done")).isShown());
		assertFalse(order.findViewById(A.Y("R.id.sjx_order_details_rat_person")).isShown());

		// the finished ride (in the same list): he rates the passenger
		tapRow(orders, "乘客小张");
		UIViewAcitivity details = next(tabsScreen);
		View ratePerson = details.getModuleLayout().findViewById(A.Y("R.id.sjx_order_details_rat_person"));
		assertTrue(ratePerson.isShown());
		pause();
		ratePerson.performClick();
		rate(details, 4);
		waitFor(() -> !ratePerson.isShown());
		// The passenger's stored rating carries the four stars given.
		assertEquals(4, server.forum().ratings(DRIVER, "user", "u-sjx-p1").get(0).getIntValue("stars"));

		// his own trips: one deleted
		SpotliveModule trips = open(DRIVER, "管理行程").getModuleLayout();
		delete(trips, "南京市玄武区新街口");
		// Only the chosen trip is deleted; his other trip stays.
		assertTrue(texts(trips).contains("杭州市西湖区文三路"));
	}
}
