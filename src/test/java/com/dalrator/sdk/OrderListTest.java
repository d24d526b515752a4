/*
 * Tests the Yuemei app's own order list and order details against orders it creates first.
 * ordersOfTwoWays places one cash order and one Alipay order through OrderConfirmTest's helpers,
 * then opens "我的订单" from the user page. The cases then check the filter tabs and a pull while the
 * server is down, the details' texts, the call and navigation actions, signing for the cash order
 * and paying the unpaid one. tapRow is the shared way to open the screen behind a row, and other
 * tests use it too.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.amap.api.navi.AMapNavi;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.neworder.NormalOrderDetailsModule;
import com.dalrator.sdk.neworder.NormalOrderListModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class OrderListTest extends AppTestBase {

	/** Taps the row or cell holding the text and shows the screen it opens. */
	static ActivityController<UIViewAcitivity> tapRow(View screen, String text) throws Exception {
		// Rows may load after the screen opens, so this waits until the text exists before tapping
		// it.
		waitFor(() -> HomeScreensTest.find(screen, text) != null);
		UserPageTest.tapItem(screen, text);
		// The activity that shows the view started the next screen, so its recorded intent gives
		// the new controller.
		return nextController((Activity) screen.getContext());
	}

	/** A cash order of a mask and an Alipay order of a serum, then the user page's order entry. */
	static SpotliveModule ordersOfTwoWays(AppTestBase test) throws Exception {
		SpotliveModule shop = OrderConfirmTest.loginAndShop(test);
		ActivityController<UIViewAcitivity> pay = OrderConfirmTest.checkOut(shop, "悦美旗舰店", "玻尿酸面膜");
		OrderConfirmTest.addAddress(pay);
		OrderConfirmTest.submit(pay.get().getModuleLayout());
		waitFor(() -> pay.get().isFinishing());
		ActivityController<UIViewAcitivity> alipay = OrderConfirmTest.checkOut(shop, "悦美旗舰店", "保湿精华");
		OrderConfirmTest.payBy(alipay.get().getModuleLayout(), 1);
		OrderConfirmTest.submit(alipay.get().getModuleLayout());
		// Reads the dialog left by the failed Alipay payment; its message is not checked here.
		LoginTest.dialogMessage();
		SpotliveTabBarRootActivity home = (SpotliveTabBarRootActivity) shop.getContext();
		pause();
		HomeScreensTest.find(home.getWindow().getDecorView(), "我的").performClick();
		SpotliveModule list = tapRow(home.getModuleLayout(), "我的订单").get().getModuleLayout();
		assertTrue(list instanceof NormalOrderListModule);
		return list;
	}

	@Test
	public void theOrderListShowsTheUsersOrdersWithTheirStates() throws Exception {
		SpotliveModule list = ordersOfTwoWays(this);
		// The server lists the later order first, so index 1 is the cash order and index 0 the
		// Alipay one.
		String cash = server.orders("YUEMEI_SECRET_KEY").get(1).getString("orderSerialNumber");
		String alipay = server.orders("YUEMEI_SECRET_KEY").get(0).getString("orderSerialNumber");
		waitFor(() -> texts(list).containsAll(List.of(cash, "¥109.00", "货到付款", alipay, "¥268.00", "待付款")));

		pause();
		((View) HomeScreensTest.find(list, "待付款").getParent()).performClick();
		ListView rows = list.findViewById(A.Y("R.id.personal_space_listview"));
		assertEquals(1, rows.getCount());
		waitFor(() -> !texts(list).contains(cash) && texts(list).contains(alipay));
		// With the server stopped, a pull must end without emptying the list: the row count stays
		// 1 once the refreshing text is gone.
		server.stop();
		ItemListsTest.drag(BoothsTest.first(list, PullToRefreshLayout.class), 100, 600);
		waitFor(() -> !texts(list).contains("正在刷新…"));
		assertEquals(1, rows.getCount());
	}

	@Test
	public void theDetailsShowGoodsStoreMoneyAndTimeAndCallAndNavigateTheStore() throws Exception {
		SpotliveModule list = ordersOfTwoWays(this);
		String cash = server.orders("YUEMEI_SECRET_KEY").get(1).getString("orderSerialNumber");
		ActivityController<UIViewAcitivity> screen = tapRow(list, cash);
		SpotliveModule details = screen.get().getModuleLayout();
		assertTrue(details instanceof NormalOrderDetailsModule);
		// The details layout becomes visible only after the order loads, so texts are read after
		// that.
		waitFor(() -> details.currentLayout.getVisibility() == View.VISIBLE);
		assertTrue(texts(details).containsAll(List.of("玻尿酸面膜", "x1", "¥99.00", "悦美旗舰店", "0571-86660001",
				"上城区解放路8号", "¥109.00", "¥10.00", "支付方式\t:\t货到付款", cash, "货到付款", "确认完成")));
		// The order time is shown as a full date and time, matched only by its format.
		assertTrue(texts(details).stream().anyMatch(t -> t.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")));

		pause();
		HomeScreensTest.find(details, "联系商家").performClick();
		assertEquals("0571-86660001", LoginTest.dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent dial = shadowOf(screen.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0571-86660001", dial.getDataString());

		pause();
		HomeScreensTest.find(details, "地图导航").performClick();
		// The navigation button asks AMapNavi for a route with the DrivingAvoidCongestion
		// strategy.
		assertEquals(AMapNavi.DrivingAvoidCongestion, AMapNavi.getInstance(details.getContext()).lastStrategy);
	}

	@Test
	public void signingForACashOrderFinishesItOnTheServer() throws Exception {
		SpotliveModule list = ordersOfTwoWays(this);
		String cash = server.orders("YUEMEI_SECRET_KEY").get(1).getString("orderSerialNumber");
		SpotliveModule details = tapRow(list, cash).get().getModuleLayout();
		waitFor(() -> texts(details).contains("确认完成"));
		pause();
		HomeScreensTest.find(details, "确认完成").performClick();
		assertEquals("订单已完成", LoginTest.dialogMessage());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Once signed, the status text changes and the "确认完成" button is hidden; the server's
		// shipping and service statuses change too.
		waitFor(() -> texts(details).contains("已完成") && !HomeScreensTest.find(details, "确认完成").isShown());
		assertEquals(14, server.orders("YUEMEI_SECRET_KEY").get(1).getIntValue("shippingStatus"));
		assertEquals(30, server.orders("YUEMEI_SECRET_KEY").get(1).getIntValue("serviceStatus"));
	}

	@Test
	public void anUnpaidOrderIsPaidFromItsDetailsOnlyWhenAlipaySaysSo() throws Exception {
		SpotliveModule list = ordersOfTwoWays(this);
		String alipay = server.orders("YUEMEI_SECRET_KEY").get(0).getString("orderSerialNumber");
		SpotliveModule details = tapRow(list, alipay).get().getModuleLayout();
		waitFor(() -> texts(details).contains("去付款"));
		pause();
		HomeScreensTest.find(details, "去付款").performClick();
		// The first payment is answered as not paid, so the order keeps its unpaid status and
		// button.
		waitFor(() -> alipay.equals(Fiap.lastOrderNumber));
		assertTrue(texts(details).containsAll(List.of("待付款", "去付款")));

		// Only with Fiap.success as the next answer does the details screen switch to paid, with
		// the same amount of 268.
		Fiap.nextAnswer = Fiap.success;
		pause();
		HomeScreensTest.find(details, "去付款").performClick();
		waitFor(() -> texts(details).containsAll(List.of("已付款", "等待配送")));
		assertEquals(268, Fiap.lastAmount, 0);
	}
}
