/*
 * Tests the shop checkout in the Yuemei app end to end against the test server. A user logs in,
 * adds products to the cart, checks out one booth's goods and goes to the order screen. They add
 * an address, may pick a pay way or a coupon, and submit. The server's stored order, toasts,
 * dialogs and the Fiap and WXAPIFactory records are then compared with the numbers shown. The
 * static helpers are chained in this order (loginAndShop, checkOut, addAddress, payBy, submit),
 * and OrderListTest reuses them to build its orders.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.EditOrderAddressModule;
import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class OrderConfirmTest extends AppTestBase {

	/** Yuemei: logs in on the user tab's form, then opens the shop tab. */
	static SpotliveModule loginAndShop(AppTestBase test) throws Exception {
		SpotliveModule me = LoginTest.openTab(test, "YUEMEI_SECRET_KEY", "我的");
		LoginTest.login(me, "13800000001", "yuemei123");
		// The login module's context is the tab bar root activity, which is needed to switch tabs
		// and read the newly shown module.
		final SpotliveTabBarRootActivity home = (SpotliveTabBarRootActivity) me.getContext();
		pause();
		HomeScreensTest.find(home.getWindow().getDecorView(), "商城").performClick();
		final SpotliveModule shop = home.getModuleLayout();
		waitFor(() -> texts(shop).contains("玻尿酸面膜"));
		return shop;
	}

	/** Puts the products in the cart and checks out their booth's goods. */
	static ActivityController<UIViewAcitivity> checkOut(SpotliveModule shop, String booth, String... products) throws Exception {
		for (String p : products)
			CartTest.add(shop, p);
		UIViewAcitivity cart = CartTest.openCart(shop);
		pause();
		CartTest.boothRow(cart.getModuleLayout(), booth).findViewById(A.Y("R.id.cart_spit_item_paysoon")).performClick();
		return nextController(cart);
	}

	/** Adds the first address from the order screen, then comes back to it. */
	static void addAddress(ActivityController<UIViewAcitivity> pay) throws Exception {
		pause();
		pay.get().getModuleLayout().findViewById(A.Y("R.id.shopping_check_order_edit_info")).performClick();
		// Pausing before the edit screen opens and resuming after it finishes copy leaving and
		// coming back, so anything the order screen does on resume runs before its texts are
		// checked.
		pay.pause();
		UIViewAcitivity edit = next(pay.get());
		assertTrue(edit.getModuleLayout() instanceof EditOrderAddressModule);
		fill(edit.getModuleLayout(), "小美", "13800000001", "杭州市西湖区文三路1号");
		// Saving the form finishes the edit screen, which the next line relies on before resuming.
		assertTrue(edit.isFinishing());
		pay.resume();
	}

	/**
	 * Fills the address form's three fields and taps save; it does not wait for the result.
	 */
	static void fill(View form, String name, String phone, String address) {
		((EditText) form.findViewById(A.Y("R.id.edit_address_name"))).setText(name);
		((EditText) form.findViewById(A.Y("R.id.edit_address_phone"))).setText(phone);
		((EditText) form.findViewById(A.Y("R.id.edit_address_detail"))).setText(address);
		pause();
		form.findViewById(A.Y("R.id.edit_address_save")).performClick();
	}

	static void submit(SpotliveModule pay) {
		pause();
		pay.findViewById(A.Y("R.id.pay_order_bottom_post")).performClick();
	}

	/** Picks a pay way in the pay way row's sheet. */
	static void payBy(SpotliveModule pay, int index) {
		pause();
		((View) HomeScreensTest.find(pay, "支付方式").getParent()).findViewById(A.Y("R.id.pay_module_value")).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
	}

	@Test
	public void theOrderScreenWithAnAddressCreatesACashOrder() throws Exception {
		ActivityController<UIViewAcitivity> pay = checkOut(loginAndShop(this), "悦美旗舰店", "玻尿酸面膜");
		SpotliveModule screen = pay.get().getModuleLayout();
		assertTrue(screen instanceof PayModule);
		// 99 and the postage of 10 below the free shipping amount
		assertTrue(texts(screen).containsAll(List.of("玻尿酸面膜", "x1", "¥99.00", "¥10.00", "¥109.00", "请添加收货地址")));

		addAddress(pay);
		assertTrue(texts(screen).containsAll(List.of("收货人: 小美", "13800000001", "收货地址: 杭州市西湖区文三路1号")));
		submit(screen);
		// A created cash order finishes the order screen, so waiting for that means the server
		// already holds the order.
		waitFor(() -> pay.get().isFinishing());
		JSONObject order = server.orders("YUEMEI_SECRET_KEY").get(0);
		assertEquals(109, order.getIntValue("totalDue"));
		assertEquals(211, order.getIntValue("paymentStatus"));
		assertEquals("杭州市西湖区文三路1号", order.getJSONArray("addresses").getJSONObject(0).getString("street"));
		assertEquals("悦美旗舰店", order.getJSONObject("merchants").getString("name"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下单成功 " + order.getString("orderSerialNumber")));
		// The checked-out shop leaves the cart's shared ShoppingPeople list once it is ordered.
		assertTrue(ShoppingPeople.shoppingPeople.getShops().isEmpty());
	}

	@Test
	public void withoutAnAddressOrChosenGoodsNothingIsOrdered() throws Exception {
		SpotliveModule shop = loginAndShop(this);
		CartTest.add(shop, "玻尿酸面膜");
		UIViewAcitivity cart = CartTest.openCart(shop);
		View row = CartTest.boothRow(cart.getModuleLayout(), "悦美旗舰店");
		pause();
		// The booth checkbox starts checked after the add, so this click deselects its goods and
		// the next tap must be refused without starting a screen.
		row.findViewById(A.Y("R.id.cart_spit_item_booth_checkBox")).performClick();
		pause();
		row.findViewById(A.Y("R.id.cart_spit_item_paysoon")).performClick();
		assertEquals("请先选择要结算的商品", LoginTest.dialogMessage());
		assertNull(shadowOf(cart).getNextStartedActivity());

		pause();
		// Checking the booth again lets the order screen open, but submitting without an address
		// is refused and the server keeps no order.
		row.findViewById(A.Y("R.id.cart_spit_item_booth_checkBox")).performClick();
		pause();
		row.findViewById(A.Y("R.id.cart_spit_item_paysoon")).performClick();
		SpotliveModule pay = next(cart).getModuleLayout();
		submit(pay);
		assertEquals("请先填写收货地址", LoginTest.dialogMessage());
		assertTrue(server.orders("YUEMEI_SECRET_KEY").isEmpty());
	}

	@Test
	public void payingByAlipayOrWeChatGoesThroughTheStandInsAndLeavesTheOrderUnpaid() throws Exception {
		SpotliveModule shop = loginAndShop(this);
		ActivityController<UIViewAcitivity> pay = checkOut(shop, "悦美旗舰店", "保湿精华");
		addAddress(pay);
		payBy(pay.get().getModuleLayout(), 1);
		submit(pay.get().getModuleLayout());
		// Fiap answers with a failure here because Fiap.nextAnswer is not set, yet the order is
		// already stored and Fiap saw its number and the amount of 268.
		assertEquals("支付失败", LoginTest.dialogMessage());
		JSONObject order = server.orders("YUEMEI_SECRET_KEY").get(0);
		assertEquals(order.getString("orderSerialNumber"), Fiap.lastOrderNumber);
		assertEquals(268, Fiap.lastAmount, 0);
		assertEquals(200, order.getIntValue("paymentStatus"));
		((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> pay.get().isFinishing());

		// A product of another booth is checked out, so the second order is separate from the
		// first.
		CartTest.category(shop, "香水");
		ActivityController<UIViewAcitivity> again = checkOut(shop, "美妆小铺", "花香淡香水");
		payBy(again.get().getModuleLayout(), 2);
		submit(again.get().getModuleLayout());
		// Polls until the server holds both orders and the WeChat request carries "wx" followed by
		// the newest order's number, index 0 being the order made last.
		waitFor(() -> server.orders("YUEMEI_SECRET_KEY").size() == 2 && WXAPIFactory.lastRequest != null
				&& ("wx" + server.orders("YUEMEI_SECRET_KEY").get(0).getString("orderSerialNumber")).equals(WXAPIFactory.lastRequest.prepayId));
		assertEquals("wx-yuemei-1003", WXAPIFactory.lastAppId);
		assertEquals(200, server.orders("YUEMEI_SECRET_KEY").get(0).getIntValue("paymentStatus"));
	}
	@Test
	public void aPriceChangedOnTheServerIsRefusedThenTheNewPriceIsShownAndOrdered() throws Exception {
		ActivityController<UIViewAcitivity> pay = checkOut(loginAndShop(this), "悦美旗舰店", "玻尿酸面膜");
		addAddress(pay);
		SpotliveModule screen = pay.get().getModuleLayout();
		// Lowers the mask's sellPrice on the server from 99 to 89 after the order screen has shown
		// 99.
		server.putProduct("YUEMEI_SECRET_KEY", "{\"id\": 8001, \"boothId\": \"7001\", \"categoryId\": \"71\", \"name\": \"玻尿酸面膜\","
				+ " \"description\": \"十片装\", \"sellPrice\": 89, \"showPrice\": 129, \"images\": [\"p8001\"], \"inventory\": {\"quantity\": 50}}");
		submit(screen);
		// After the refusal the screen shows the new price of 89 and the new total of 89 plus 10
		// postage, which is 99.
		waitFor(() -> texts(screen).containsAll(List.of("¥89.00", "¥99.00")));
		assertEquals(PayModule.lastTimeGetNewestPrice, LoginTest.dialogMessage());
		assertTrue(server.orders("YUEMEI_SECRET_KEY").isEmpty());

		((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The second submit is accepted at the new price, so the stored total is 99.
		submit(screen);
		waitFor(() -> pay.get().isFinishing());
		assertEquals(99, server.orders("YUEMEI_SECRET_KEY").get(0).getIntValue("totalDue"));
	}

	@Test
	public void aChosenCouponComesOffTheOrderOnce() throws Exception {
		SpotliveModule shop = loginAndShop(this);
		ActivityController<UIViewAcitivity> pay = checkOut(shop, "悦美旗舰店", "玻尿酸面膜");
		addAddress(pay);
		SpotliveModule screen = pay.get().getModuleLayout();
		pause();
		((View) HomeScreensTest.find(screen, "我的红包").getParent()).findViewById(A.Y("R.id.pay_module_value")).performClick();
		pay.pause();
		UIViewAcitivity coupons = next(pay.get());
		OrderListTest.tapRow(coupons.getModuleLayout(), "满100减10  ¥10.0  有效期至2099-12-31 23:59:59");
		assertTrue(coupons.isFinishing());
		pay.resume();
		// The 10 coupon takes the 109 total (99 plus 10 postage) down to 99.
		assertTrue(texts(screen).containsAll(List.of("¥10.0", "¥99.00")));

		submit(screen);
		waitFor(() -> pay.get().isFinishing());
		JSONObject order = server.orders("YUEMEI_SECRET_KEY").get(0);
		assertEquals(99, order.getIntValue("totalDue"));
		assertEquals(10, order.getIntValue("coupon"));

		ActivityController<UIViewAcitivity> again = checkOut(shop, "悦美旗舰店", "玻尿酸面膜");
		pause();
		((View) HomeScreensTest.find(again.get().getModuleLayout(), "我的红包").getParent()).findViewById(A.Y("R.id.pay_module_value")).performClick();
		// The coupon list on a second checkout is empty, so a used coupon cannot be chosen twice.
		SpotliveModule none = next(again.get()).getModuleLayout();
		waitFor(() -> texts(none).contains("暂无优惠券"));
	}
}
