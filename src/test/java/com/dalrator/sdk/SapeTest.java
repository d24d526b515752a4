/*
 * Drives the buyer and booth-owner apps of the Sape tailoring program end to end under
 * Robolectric, against the server field inherited from AppTestBase. Helpers such as openBooth,
 * myOrders, details, booking, customSuit and ownerTab do the same setup each time: open a tab by
 * its app key, log in, and wait for the first data, so each test starts from a loaded screen. The
 * tests then tap views by resource name, read the screen back through texts, and check the orders
 * and products the server keeps as fastjson JSONObjects. Several tests change one of those server
 * JSONObjects, such as a status, and then reopen a details screen to see the app show the change.
 * Fiap's static lastOrderNumber, lastAmount and nextAnswer fields carry each payment call from the
 * app to the assertions.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.sape.DressCustomModule;
import com.dalrator.sdk.ui.module.sape.SapeAppointmentModule;
import com.dalrator.sdk.ui.module.sape.SapeBoothDetailsModule;
import com.dalrator.sdk.ui.module.sape.SapeBoothOfSearchModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.ui.module.sape.SapeOrderDetailsModule;
import com.dalrator.sdk.ui.module.sape.SapeOrderListModule;

import com.alibaba.fastjson.JSON;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import android.widget.TextView;

import android.view.ViewGroup;
import android.widget.EditText;


import android.app.Activity;
import com.dalrator.sdk.ui.stage.choose.SingleListCheckboxActivity;

import com.dalrator.sdk.ui.module.sape.SapeReleaseProductModule;

import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class SapeTest extends AppTestBase {

	/**
	 * App keys passed to LoginTest.openTab and to the server's orders and options lookups. SAPE
	 * selects the buyer app, with tabs such as 附近商家 and 我的订单. BOOTH selects the owner app, with
	 * tabs such as 商家信息 and 发布服务.
	 */
	static final String SAPE = "SAPE_SECRET_KEY", BOOTH = "SAPE_BOOTH_SECRET_KEY";

	/**
	 * Places the device, opens the nearby-booths tab, and checks that the two seeded booths are
	 * listed in this order. It then clicks the first row and waits until the new screen shows the
	 * suit service, so callers get a booth screen whose products have already loaded.
	 */
	UIViewAcitivity openBooth() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule list = LoginTest.openTab(this, SAPE, "附近商家");
		assertTrue(list instanceof SapeBoothOfSearchModule);
		final ListView rows = BoothsTest.listView(list);
		// Rows arrive after an asynchronous load, so the count is polled instead of read once.
		waitFor(() -> rows.getCount() > 0);
		assertEquals("[萨佩定制工作室, 阿美旗袍坊]", BoothsTest.boothNames(rows).toString());
		pause();
		// getChildAt(0) returns a row only after the list has laid out its children, which is why
		// the pause comes first.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// getContext returns a Context, so the cast to Activity is needed before next can find the
		// activity the click started.
		final UIViewAcitivity booth = next((android.app.Activity) list.getContext());
		waitFor(() -> texts(booth.getModuleLayout()).contains("手工西装定制"));
		return booth;
	}

	@Test
	public void nearBoothsOpenTheBoothPageWithItsServicesAndAProductOpensByItsKind() throws Exception {
		UIViewAcitivity booth = openBooth();
		assertTrue(booth.getModuleLayout() instanceof SapeBoothDetailsModule);
		List<String> shown = texts(booth.getModuleLayout());
		// Passing shown.toString() as the message makes a failure print everything on screen, not
		// only the missing values.
		assertTrue(shown.toString(), shown.containsAll(List.of("萨佩定制工作室", "2张图片", "西湖区;上城区", "预约量体", "¥1000.0")));
		// the booking is the header's entry, not a row
		assertEquals(2, ((SapeBoothDetailsModule) booth.getModuleLayout()).productAdapter.getCount());

		// Each of the three taps starts its own screen from the booth activity, and next(booth) is
		// called after each tap to read the module of the screen that tap opened.
		UserPageTest.tapItem(booth.getModuleLayout(), "手工西装定制");
		assertTrue(next(booth).getModuleLayout() instanceof DressCustomModule);

		LoginTest.tap(booth.getModuleLayout(), "sape_booth_appoint_product_layout");
		assertTrue(next(booth).getModuleLayout() instanceof SapeAppointmentModule);
		LoginTest.tap(booth.getModuleLayout(), "sape_booth_details_ratelayout");
		assertTrue(next(booth).getModuleLayout() instanceof RateWithImageModule);
	}

	/** The user's orders, logged in on the "我的订单" tab. */
	SpotliveModule myOrders(String key, String phone, String password) throws Exception {
		// The login is done on the order list module itself. Waiting for a non-empty ListView
		// ensures the logged-in user's orders were fetched before callers read rows.
		final SpotliveModule list = LoginTest.openTab(this, key, "我的订单");
		assertTrue(list instanceof SapeOrderListModule);
		LoginTest.login(list, phone, password);
		waitFor(() -> BoothsTest.listView(list).getCount() > 0);
		return list;
	}

	/**
	 * Opens the order whose row shows the given invoice number. The helper then waits until the
	 * details module's currentLayout is visible, which the tests treat as loaded. After a test
	 * changes a server order, reopening through this helper is how it sees the new state.
	 */
	SpotliveModule details(SpotliveModule list, String number) throws Exception {
		final SpotliveModule details = OrderListTest.tapRow(list, number).get().getModuleLayout();
		assertTrue(details instanceof SapeOrderDetailsModule);
		waitFor(() -> details.currentLayout.getVisibility() == View.VISIBLE);
		return details;
	}

	@Test
	public void myOrdersShowTheirStatesAndAPaidBookingIsConfirmedDoneThenRated() throws Exception {
		SpotliveModule list = myOrders(SAPE, "13300000001", "sape123");
		// The seeded orders come back in a fixed order: index 0 is the custom suit order
		// (¥1000.00, 已预付) and index 1 is the booking (¥50.00, 待付款), as the next wait confirms.
		JSONObject custom = server.orders(SAPE).get(0), booking = server.orders(SAPE).get(1);
		waitFor(() -> texts(list).containsAll(List.of(custom.getString("invoiceNumber"), "¥1000.00", "已预付",
				booking.getString("invoiceNumber"), "¥50.00", "待付款")));

		// The action button subsidy_order_details_ok changes with the order state: it shows 去支付
		// here and 确认完成 once paid. Its effect therefore follows the state shown.
		SpotliveModule unpaid = details(list, booking.getString("invoiceNumber"));
		assertTrue(texts(unpaid).toString(), texts(unpaid).containsAll(List.of("待付款", "去支付", "预约时间\t:\t2026-01-10 10:00", "服务名称\t:\t上门量体")));
		// the app pays the booking's own number, for its total; Alipay's stand-in answers unpaid
		LoginTest.tap(unpaid, "subsidy_order_details_ok");
		// The list and details show invoiceNumber, but Fiap receives orderSerialNumber. Comparing
		// with the latter checks that the app does not pay by the displayed number.
		assertEquals(booking.getString("orderSerialNumber"), Fiap.lastOrderNumber);
		// The amount is compared with zero tolerance, so exactly 50 must reach Fiap.
		assertEquals(50, Fiap.lastAmount, 0);

		// paid (Alipay's notice is not sent by the stand-in: the test records it)
		booking.put("paymentStatus", 220);
		// Only the server copy was changed, so reopening the details is what makes the screen read
		// 已支付 and offer 确认完成.
		final SpotliveModule paid = details(list, booking.getString("invoiceNumber"));
		waitFor(() -> texts(paid).containsAll(List.of("已支付", "确认完成")));
		// Confirming writes both statuses on the same server JSONObject the test holds.
		// shippingStatus becomes 14 and serviceStatus 30, and the screen then reads 已完成 and offers
		// 去评价.
		LoginTest.tap(paid, "subsidy_order_details_ok");
		waitFor(() -> texts(paid).contains("已完成"));
		assertEquals(14, booking.getIntValue("shippingStatus"));
		assertEquals(30, booking.getIntValue("serviceStatus"));
		assertTrue(texts(paid).contains("去评价"));
		LoginTest.tap(paid, "subsidy_order_details_rate");
		// Rating opens a new activity with RateWithImageModule, started from the details screen's
		// activity.
		assertTrue(next((android.app.Activity) paid.getContext()).getModuleLayout() instanceof RateWithImageModule);
	}

	@Test
	public void aCustomOrderShowsItsDepositBalanceAndMeasurementsAndPaysTheBalanceByItsOwnNumber() throws Exception {
		SpotliveModule list = myOrders(SAPE, "13300000001", "sape123");
		JSONObject custom = server.orders(SAPE).get(0);
		final SpotliveModule details = details(list, custom.getString("invoiceNumber"));
		List<String> shown = texts(details);
		// The order's 1000 is shown as 500 already paid plus a remaining balance. The saved remark
		// and measurements appear as label\t:\tvalue rows, and the measurements sit in one
		// tab-separated string with their cm units.
		assertTrue(shown.toString(), shown.containsAll(List.of("已预付", "已预付:", "¥500.00", "剩余尾款:", "备注信息\t:\t深蓝色",
				"量体数据\t:\t身高:175cm\t胸围:96cm\t", "服务名称\t:\t手工西装定制", "萨佩定制工作室", "0571-85550001")));
		// the balance is due once the clothes are made
		assertTrue(!shown.contains("支付尾款"));
		// Setting shippingStatus to 11 and reopening moves the order to 制作完成. Only then does 支付尾款
		// appear, which the earlier check ruled out.
		custom.put("shippingStatus", 11);
		final SpotliveModule made = details(list, custom.getString("invoiceNumber"));
		waitFor(() -> texts(made).containsAll(List.of("制作完成", "支付尾款")));
		// With nextAnswer set to success, the app goes on to its post-payment step.
		// lastOrderNumber is then polled because it is set only once the payment call has been
		// made.
		Fiap.nextAnswer = Fiap.success;
		LoginTest.tap(made, "subsidy_order_details_ok");
		waitFor(() -> Fiap.lastOrderNumber != null);
		// downPayments has one entry per instalment. Entry 1, the balance, carries its own number,
		// and that number is what gets paid, for 500 of the 1000.
		String second = custom.getJSONArray("downPayments").getJSONObject(1).getString("number");
		assertEquals(second, Fiap.lastOrderNumber);
		assertEquals(500, Fiap.lastAmount, 0);
		// Either signal counts as done: the screen reading 已完成 or the server order reaching
		// shippingStatus 14.
		waitFor(() -> texts(made).contains("已完成") || custom.getIntValue("shippingStatus") == 14);
	}

	/** The booking screen of the booth's measuring visit, logged in. */
	ActivityController<UIViewAcitivity> booking() throws Exception {
		UIViewAcitivity booth = openBooth();
		LoginTest.tap(booth.getModuleLayout(), "sape_booth_appoint_product_layout");
		// nextController keeps the ActivityController, which lets the test pause and resume the
		// booking screen around the child screens it opens.
		ActivityController<UIViewAcitivity> screen = nextController(booth);
		SpotliveModule form = screen.get().getModuleLayout();
		assertTrue(form instanceof SapeAppointmentModule);
		// Logging in on the form means the later submits create orders for this user.
		LoginTest.login(form, "13300000001", "sape123");
		return screen;
	}

	@Test
	public void aBookingTakesTheSavedContactAndTheChosenTimeAndIsPaidByAlipay() throws Exception {
		final ActivityController<UIViewAcitivity> screen = booking();
		final SpotliveModule form = screen.get().getModuleLayout();
		// The price of the booth's measuring service is shown on the form before any input.
		assertTrue(texts(form).contains("¥50.00"));
		// nothing is sent before every field is given
		LoginTest.tap(form, "sape_appointment_submit");
		assertEquals("请输入联系人", LoginTest.dialogMessage());

		// no address saved yet: the contact row opens the address form
		LoginTest.tap(form, "sape_appointment_name");
		// The booking screen is paused while the address form runs and resumed after it. The
		// assertion after resume() expects the form to show the contact just saved.
		screen.pause();
		UIViewAcitivity edit = next(screen.get());
		OrderConfirmTest.fill(edit.getModuleLayout(), "小萨", "13300000001", "西湖区文三路100号");
		screen.resume();
		assertTrue(texts(form).containsAll(List.of("小萨", "13300000001", "西湖区文三路100号")));

		LoginTest.tap(form, "sape_appointment_time");
		// ReleaseFormsTest.run drives the ChoosTimeActivity that the tap started and confirms its
		// selection. The time it picks is not fixed by the test, so only its yyyy-MM-dd HH:mm
		// shape is checked and the text is reused below.
		ReleaseFormsTest.run(screen.get(), ChoosTimeActivity.class, ReleaseFormsTest::confirm);
		final String time = ((TextView) form.findViewById(A.Y("R.id.sape_appointment_time"))).getText().toString();
		assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}"));

		LoginTest.tap(form, "sape_appointment_submit");
		// nextAnswer is not set to success in this test and the payment ends in 支付失败. The order
		// was still created, so its options, address and product can be checked.
		assertEquals("支付失败", LoginTest.dialogMessage());
		JSONObject order = server.orders(SAPE).get(0);
		// options is stored as a JSON string inside the order, so it is parsed before reading the
		// 预约时间 key. That key must equal the time shown on the form.
		assertEquals(time, JSON.parseObject(order.getString("options")).getString("预约时间"));
		assertEquals("小萨", order.getJSONArray("addresses").getJSONObject(0).getString("firstname"));
		assertEquals("上门量体", order.getJSONArray("products").getJSONObject(0).getJSONObject("product").getString("name"));
		// As with an unpaid booking opened from the order list, the payment names the new order's
		// serial number and the ¥50 total.
		assertEquals(order.getString("orderSerialNumber"), Fiap.lastOrderNumber);
		assertEquals(50, Fiap.lastAmount, 0);

		// booked again, the new order holds the one contact
		LoginTest.ok();
		// The form is still filled after the failed payment, so a second submit creates another
		// order without re-entering anything.
		LoginTest.tap(form, "sape_appointment_submit");
		assertEquals("支付失败", LoginTest.dialogMessage());
		for (JSONObject each : server.orders(SAPE))
			assertEquals(1, each.getJSONArray("addresses").size());
	}

	/** The custom clothes screen of the booth's suit, the user logged in first. */
	ActivityController<UIViewAcitivity> customSuit(boolean login) throws Exception {
		// With login true, the user first signs in on the 我的 tab. With false, the call relies on
		// an earlier login in the same test, as the second open in the custom-order test does.
		if (login)
			LoginTest.login(LoginTest.openTab(this, SAPE, "我的"), "13300000001", "sape123");
		UIViewAcitivity booth = openBooth();
		UserPageTest.tapItem(booth.getModuleLayout(), "手工西装定制");
		ActivityController<UIViewAcitivity> screen = nextController(booth);
		assertTrue(screen.get().getModuleLayout() instanceof DressCustomModule);
		return screen;
	}

	/**
	 * Finds the label view by its text, then looks for the value field inside the label's parent.
	 * Each measurement row must therefore be a ViewGroup holding both the label and a
	 * sape_custom_attr_item_value EditText. A label that isn't found, or a different nesting,
	 * fails here with an exception.
	 */
	static EditText measurement(View form, String name) {
		return (EditText) ((ViewGroup) HomeScreensTest.find(form, name).getParent()).findViewById(A.Y("R.id.sape_custom_attr_item_value"));
	}

	@Test
	public void customClothesAreOrderedWithMeasurementsAndAPictureAndTheDepositIsPaidByItsNumber() throws Exception {
		ActivityController<UIViewAcitivity> screen = customSuit(true);
		final UIViewAcitivity app = screen.get();
		final SpotliveModule form = app.getModuleLayout();
		// The form shows the total and deposit prices and the measurement labels with their cm
		// unit before anything is entered.
		assertTrue(texts(form).toString(), texts(form).containsAll(List.of("¥1000.00", "¥500.00", "身高", "胸围", "腰围", "肩型", "cm")));

		measurement(form, "身高").setText("175");
		measurement(form, "胸围").setText("96");
		pause();
		// 肩型 is chosen, not typed: clicking its field opens a chooser where 溜肩 is picked, and the
		// choice is written back into the same field.
		measurement(form, "肩型").performClick();
		ReleaseFormsTest.choose("溜肩");
		assertEquals("溜肩", measurement(form, "肩型").getText().toString());
		ReleaseFormsTest.addPhoto(form, "sape_dress_custom_imgs");
		LoginTest.type(form, "sape_dress_custom_beizhu", "深蓝色");

		// an address first
		LoginTest.tap(form, "sape_dress_custom_submit");
		assertEquals("请先填写收货地址", LoginTest.dialogMessage());
		LoginTest.tap(form, "shopping_check_order_edit_info");
		// Pausing the form's activity while the address screen runs, then resuming it, lets the
		// form pick up the new address before the next submit.
		screen.pause();
		OrderConfirmTest.fill(next(app).getModuleLayout(), "小萨", "13300000001", "西湖区文三路100号");
		screen.resume();

		LoginTest.tap(form, "sape_dress_custom_submit");
		// The dialog reports the total, 1000.0, and the deposit, 500.0, matching the two prices
		// the form showed.
		assertEquals("订单提交成功，总订单金额1000.0元,请先支付预付款500.0元", LoginTest.dialogMessage());
		JSONObject order = server.orders(SAPE).get(0);
		JSONObject line = order.getJSONArray("products").getJSONObject(0);
		assertEquals("手工西装定制", line.getJSONObject("product").getString("name"));
		assertEquals(1, line.getJSONArray("customImgs").size());
		// Measurements are kept twice. Raw values go per field under the product line's
		// sapeCustomProduct.options ("175"). A formatted string goes under 量体数据 in the order's
		// options ("身高:175cm").
		assertEquals("175", line.getJSONObject("sapeCustomProduct").getJSONObject("options").getString("身高"));
		JSONObject options = JSON.parseObject(order.getString("options"));
		assertTrue(options.getString("量体数据"), options.getString("量体数据").contains("身高:175cm"));
		assertEquals("深蓝色", options.getString("备注信息"));
		// One downPayments entry for the deposit and one for the balance, which the balance test
		// pays by entry 1's number.
		assertEquals(2, order.getJSONArray("downPayments").size());

		// OK pays the deposit, by the number the order gave it
		Fiap.nextAnswer = Fiap.success;
		LoginTest.ok();
		waitFor(() -> "预付款成功".equals(LoginTest.dialogMessage()));
		assertEquals(order.getJSONArray("downPayments").getJSONObject(0).getString("number"), Fiap.lastOrderNumber);
		assertEquals(500, Fiap.lastAmount, 0);

		// the measurements are kept and filled in next time
		waitFor(() -> server.collection(SAPE, "13300000001", "SAPEAttrs") != null);
		final SpotliveModule again = customSuit(false).get().getModuleLayout();
		waitFor(() -> "175".equals(measurement(again, "身高").getText().toString()));
		assertEquals("溜肩", measurement(again, "肩型").getText().toString());
	}

	@Test
	public void theBoothStartsAndFinishesMakingABuyersPrepaidOrderAndTheBuyerSeesIt() throws Exception {
		// The owner signs in on the booth app's order list with the owner account.
		SpotliveModule list = myOrders(BOOTH, "13500000001", "booth123");
		// the custom order its buyer placed in the buyer app (the seed's)
		final JSONObject order = server.orders(SAPE).get(0);
		// The owner's list shows an order taken from server.orders(SAPE), so both apps read the
		// same order records.
		waitFor(() -> texts(list).containsAll(List.of(order.getString("invoiceNumber"), "¥1000.00", "已预付")));
		final SpotliveModule details = details(list, order.getString("invoiceNumber"));
		assertTrue(texts(details).containsAll(List.of("已预付", "开始制作", "¥500.00")));
		// The first tap on the action button starts making. shippingStatus becomes 10, and the
		// screen reads 制作中 with 制作完成 as the next action.
		LoginTest.tap(details, "subsidy_order_details_ok");
		waitFor(() -> texts(details).containsAll(List.of("制作中", "制作完成")));
		assertEquals(10, order.getIntValue("shippingStatus"));
		// The second tap on the same button finishes making and sets shippingStatus to 11.
		LoginTest.tap(details, "subsidy_order_details_ok");
		waitFor(() -> order.getIntValue("shippingStatus") == 11);
		// Once made, the owner has no further action: the button is hidden, not relabelled.
		waitFor(() -> texts(details).contains("制作完成") && !details.findViewById(A.Y("R.id.subsidy_order_details_ok")).isShown());

		// the buyer sees it made, its balance due
		CarpoolTest.logout(details.getContext());
		final SpotliveModule made = details(myOrders(SAPE, "13300000001", "sape123"), order.getString("invoiceNumber"));
		waitFor(() -> texts(made).containsAll(List.of("制作完成", "支付尾款")));
	}

	/** A tab of the booth app, the user logged in on it. */
	SpotliveModule ownerTab(String tab, String phone, String password) throws Exception {
		BoothsTest.placeDevice();
		SpotliveModule form = LoginTest.openTab(this, BOOTH, tab);
		LoginTest.login(form, phone, password);
		return form;
	}

	@Test
	public void aNewOwnerSubmitsTheBoothFormWithItsPictureAndBookingAndFindsItFilledInNextTime() throws Exception {
		// This account owns no booth yet, as the test for a user without a booth shows, so this
		// form creates its first booth.
		final SpotliveModule form = ownerTab("商家信息", "13500000002", "new123");
		final Activity app = (Activity) form.getContext();

		LoginTest.tap(form, "sape_release_booth_img");
		ReleaseFormsTest.takePhoto(app);
		LoginTest.type(form, "sape_release_booth_name", "小裁缝铺");
		LoginTest.type(form, "sape_release_booth_phone", "0571-85550009");
		LoginTest.type(form, "sape_release_booth_contact", "新裁缝");
		LoginTest.tap(form, "sape_release_booth_city");
		ReleaseFormsTest.choose("北京市");
		LoginTest.tap(form, "sape_release_booth_dangci");
		// The level chooser is a SingleListCheckboxActivity. Clicking position 1 and then
		// title_right confirms the choice, and the following assertion reads 中端 back into the
		// form.
		ReleaseFormsTest.run(app, SingleListCheckboxActivity.class, s -> {
			pause();
			((ListView) s.findViewById(A.Y("R.id.single_list_checkbox_view"))).performItemClick(null, 1, 0);
			pause();
			s.findViewById(A.Y("R.id.title_right")).performClick();
		});
		assertEquals("中端", ((TextView) form.findViewById(A.Y("R.id.sape_release_booth_dangci"))).getText().toString());
		LoginTest.type(form, "sape_release_booth_service_area", "朝阳区;海淀区");
		LoginTest.type(form, "sape_release_booth_type", "西装");
		LoginTest.type(form, "sape_release_booth_address", "朝阳区建国路1号");
		LoginTest.tap(form, "sape_release_booth_map");
		// The chosen point is stored as the booth address's latitude and longitude, and later
		// places the buyer's device.
		ReleaseFormsTest.choosePoint(app, "39.91", "116.46");
		LoginTest.tap(form, "sape_release_booth_submit");
		// Every other required field is already filled, so the only refusal left is the missing
		// description.
		assertEquals("请输入商家描述", LoginTest.dialogMessage());
		LoginTest.type(form, "sape_release_booth_desc", "西装改衣");
		LoginTest.tap(form, "sape_release_booth_submit");
		waitFor(() -> "提交完成".equals(LoginTest.dialogMessage()));

		// Searches the booth list that options returns for operation 4, matching by name. If no
		// booth matches, booth stays null and the next line fails with a NullPointerException.
		JSONObject booth = null;
		for (Object b : options(BOOTH, "{\"operation\": 4}"))
			if ("小裁缝铺".equals(((JSONObject) b).getString("name")))
				booth = (JSONObject) b;
		assertEquals("小裁缝铺", booth.getString("name"));
		assertEquals(1, booth.getJSONArray("images").size());
		// its picture is served to the buyer app too
		assertTrue(askBytes(SAPE, "/zapp/image?sid=" + booth.getJSONArray("images").getString(0), null).length > 0);
		JSONObject address = booth.getJSONArray("addresses").getJSONObject(0);
		assertEquals("北京市", address.getString("city"));
		assertEquals("39.91", address.getString("latitude"));
		assertEquals("新裁缝", address.getString("firstname"));
		// Form fields without their own column are stored as attrCode and value pairs: the service
		// areas as one semicolon-separated string, and the level as its label.
		assertTrue(booth.getJSONArray("properties").toString(), booth.getJSONArray("properties").containsAll(List.of(
				JSON.parseObject("{\"attrCode\":\"BOOTH_SERVICE_SCOPE\",\"value\":\"朝阳区;海淀区\"}"),
				JSON.parseObject("{\"attrCode\":\"BOOTH_CONSUMPTION_LEVEL\",\"value\":\"中端\"}"))));
		// the new booth offers the booking the form's item names, first of its services
		final String id = booth.getString("id");
		// The booking product appears some time after the submit, so the test polls until the
		// filter by this booth's id yields exactly one product.
		waitFor(() -> options(BOOTH, "{\"operation\": 7, \"filter\": \"boothIds=[" + id + "]\"}").size() == 1);
		JSONObject booking = options(BOOTH, "{\"operation\": 7, \"filter\": \"boothIds=[" + id + "]\"}").getJSONObject(0);
		assertEquals("上门量体", booking.getString("name"));
		assertEquals(74, booking.getIntValue("spotLayout"));
		assertEquals(999999, booking.getIntValue("priority"));

		final SpotliveModule again = LoginTest.openTab(this, BOOTH, "商家信息");
		// Reopening the tab loads the saved booth, and every typed or chosen value reappears in
		// the form.
		waitFor(() -> texts(again).containsAll(List.of("小裁缝铺", "0571-85550009", "新裁缝", "北京市", "中端", "朝阳区;海淀区", "西装", "朝阳区建国路1号", "西装改衣")));

		// a buyer near it finds it in the buyer app
		BoothsTest.placeDevice(39.91, 116.46);
		// With the device at the new booth's point, the buyer's nearby list holds only this booth.
		final ListView near = BoothsTest.listView(LoginTest.openTab(this, SAPE, "附近商家"));
		waitFor(() -> BoothsTest.boothNames(near).equals(List.of("小裁缝铺")));
	}

	@Test
	public void aUserWithoutABoothIsToldToSubmitTheBoothFirst() throws Exception {
		// Just opening the tab with a booth-less account raises the dialog, before any input; the
		// module checked here is the service form.
		SpotliveModule form = ownerTab("发布服务", "13500000002", "new123");
		assertTrue(form instanceof SapeReleaseProductModule);
		assertEquals("请先发布商家", LoginTest.dialogMessage());
	}

	@Test
	public void anOwnerReleasesAServiceOfAClassWithItsPicture() throws Exception {
		// This owner's booth is the one whose products are later filtered by boothIds 6001.
		final SpotliveModule form = ownerTab("发布服务", "13500000001", "booth123");
		final Activity app = (Activity) form.getContext();
		LoginTest.tap(form, "sape_release_product_img");
		ReleaseFormsTest.takePhoto(app);
		LoginTest.type(form, "sape_release_product_name", "羊绒大衣定制");
		LoginTest.type(form, "sape_release_product_price", "2000");
		LoginTest.type(form, "sape_release_product_desc", "纯羊绒");
		LoginTest.tap(form, "sape_release_product_submit");
		// Name, price, description and picture are set, so the missing class is the only reason
		// the submit is refused.
		assertEquals("请选择分类", LoginTest.dialogMessage());
		LoginTest.tap(form, "sape_release_product_type");
		// Row 0 of the class chooser's list is the class that the form then shows as 西装定制.
		ReleaseFormsTest.run(app, MMChooseKindActivity.class, s -> {
			pause();
			((ListView) s.findViewById(A.Y("R.id.wlsj_choose_province"))).performItemClick(null, 0, 0);
		});
		assertEquals("西装定制", ((TextView) form.findViewById(A.Y("R.id.sape_release_product_type"))).getText().toString());
		// the class's template product comes from the server
		final java.lang.reflect.Field template = SapeReleaseProductModule.class.getDeclaredField("productFromNet");
		template.setAccessible(true);
		waitFor(() -> template.get(form) != null);
		LoginTest.tap(form, "sape_release_product_submit");
		waitFor(() -> "发布成功".equals(LoginTest.dialogMessage()));

		JSONObject p = null;
		// If no product of booth 6001 has this name, p stays null and the next assertion fails
		// with a NullPointerException.
		for (Object o : options(BOOTH, "{\"operation\": 7, \"filter\": \"boothIds=[6001]\"}"))
			if ("羊绒大衣定制".equals(((JSONObject) o).getString("name")))
				p = (JSONObject) o;
		// The one price field fills both sellPrice and specialPrice with 2000, and the chosen
		// class is stored as the PRODUCT_CLASSIFY property.
		assertEquals(2000, p.getDoubleValue("sellPrice"), 0);
		assertEquals(72, p.getIntValue("spotLayout"));
		assertEquals(2000, p.getDoubleValue("specialPrice"), 0);
		assertEquals("纯羊绒", p.getString("shortDescription"));
		assertEquals(1, p.getJSONArray("images").size());
		assertEquals("西装定制", p.getJSONObject("registry").getJSONObject("properties").getJSONObject("PRODUCT_CLASSIFY").getString("value"));
	}
}
