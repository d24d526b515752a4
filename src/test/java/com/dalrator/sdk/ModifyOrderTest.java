/*
 * Robolectric tests that drive a booth owner's app and a buyer's app against the test server. Each
 * test checks both what the screens show and the orders the server stores under KEY. boothOrders,
 * refresh and ok are static and take the test, so other test classes can reuse them. boothOrders
 * opens the booth's order tab, checks its module type, logs in and pulls the list down. refresh
 * only drags once the order list is shown. The tests rely on seeded server data: the first stored
 * order of KEY and the accounts whose phones and passwords they pass.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossMerchantsOrderModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossOrderDetailsModule;
import com.dalrator.sdk.ui.stage.ModifyOrderActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class ModifyOrderTest extends AppTestBase {

	/**
	 * App key of the booth app: it opens that app's tabs and names the tenant whose orders
	 * server.orders reads.
	 */
	static final String KEY = "LANZHUANGGUI_BOOTH_SECRET_KEY";

	/** The booth app's order tab after its owner logged in on it and pulled the list down. */
	static SpotliveModule boothOrders(AppTestBase test, String phone, String password) throws Exception {
		final SpotliveModule orders = LoginTest.openTab(test, KEY, "店铺订单");
		assertTrue(orders instanceof LazyBossMerchantsOrderModule);
		LoginTest.login(orders, phone, password);
		refresh(orders);
		return orders;
	}

	static void refresh(SpotliveModule orders) throws Exception {
		waitFor(() -> orders.findViewById(A.Y("R.id.personal_space_listview")).isShown());
		pause();
		// A downward drag on the tab's first PullToRefreshLayout reloads the list, so orders
		// changed since the tab opened appear in it.
		ItemListsTest.drag(BoothsTest.first(orders, PullToRefreshLayout.class), 100, 600);
	}

	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted on the main looper, so any dialog or screen change it
		// causes is in place when the caller reads it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void modifyingAnOrderChangesItOnTheServerInTheListAndInTheBuyersDetails() throws Exception {
		String number = server.orders(KEY).get(0).getString("orderSerialNumber");
		SpotliveModule orders = boothOrders(this, "13300000001", "shop123");
		// Before the change, the seeded order shows in the list with its number, a total of
		// ¥120.00 and cash-on-delivery payment.
		waitFor(() -> texts(orders).containsAll(java.util.List.of(number, "¥120.00", "货到付款")));

		ActivityController<UIViewAcitivity> screen = OrderListTest.tapRow(orders, number);
		SpotliveModule details = screen.get().getModuleLayout();
		assertTrue(details instanceof LazyBossOrderDetailsModule);
		waitFor(() -> HomeScreensTest.find(details, "修改订单") != null && HomeScreensTest.find(details, "修改订单").isShown());
		pause();
		HomeScreensTest.find(details, "修改订单").performClick();
		// Robolectric records the Intent the details screen started instead of launching it, so
		// the modify screen is built and set up from that Intent here.
		ModifyOrderActivity modify = Robolectric.buildActivity(ModifyOrderActivity.class,
				shadowOf(screen.get()).getNextStartedActivity()).setup().get();
		View water = HomeScreensTest.find(modify.getWindow().getDecorView(), "矿泉水 550ml");
		// Climbs from the product's name to its first ancestor that holds a quantity control,
		// which is that product's row, so the + pressed next changes this product and not another
		// row.
		while (water.findViewById(A.Y("R.id.modify_order_item_quantity")) == null)
			water = (View) water.getParent();
		pause();
		HomeScreensTest.find(water.findViewById(A.Y("R.id.modify_order_item_quantity")), "+").performClick();
		// One more unit moves the new total shown from ¥120.00 to ¥156.00 before anything is sent.
		assertEquals("¥156.00", ((TextView) modify.findViewById(A.Y("R.id.modify_after_total"))).getText().toString());

		pause();
		modify.findViewById(A.Y("R.id.modify_order_submit")).performClick();
		// The first ok confirms the submit dialog. The second closes the success message read in
		// between, after which the modify screen must be finishing.
		ok();
		assertEquals("订单修改成功", LoginTest.dialogMessage());
		ok();
		assertTrue(modify.isFinishing());
		// The server keeps the change: total due 156, and quantity 3 on the stored order's first
		// product line.
		assertEquals(156, server.orders(KEY).get(0).getIntValue("totalDue"));
		assertEquals(3, server.orders(KEY).get(0).getJSONArray("products").getJSONObject(0).getJSONObject("productOrder").getIntValue("quantity"));

		screen.pause().stop().destroy();
		refresh(orders);
		waitFor(() -> texts(orders).contains("¥156.00"));

		// the buyer's app shows the changed order in its details
		CarpoolTest.logout(orders.getContext());
		SpotliveModule mine = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "我的订单");
		LoginTest.login(mine, "13300000002", "buy123");
		refresh(mine);
		SpotliveModule bought = OrderListTest.tapRow(mine, number).get().getModuleLayout();
		assertTrue(bought instanceof LazyBossOrderDetailsModule);
		waitFor(() -> texts(bought).contains("¥156.00"));
	}

	@Test
	public void anOrderOfTwoBoothsShowsUnderEachBoothItsOwnGoodsAndTotal() throws Exception {
		SpotliveModule mine = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "我的订单");
		LoginTest.login(mine, "13300000002", "buy123");
		// two apples of 鲜果汇 and a water of 畅饮批发 in one order, which the server takes in the buyer's
		// session (the app's cart checks out one booth at a time)
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/zapp/order/new/cash").openConnection();
		c.setRequestProperty("Aysecret", ReleaseFormsTest.BUYER);
		c.setRequestProperty("Cookie", DalratorLoginAdapter.getCookies());
		c.setDoOutput(true);
		// The cart total 15 is the goods alone, 2 × 6.5 for the apples plus 1 × 2 for the water;
		// the 200 check below shows the server took it.
		c.getOutputStream().write(("{\"addresses\": [{\"lastname\": \"小刘\", \"phone\": \"13300000002\", \"street\": \"西湖区古墩路88号\"}], "
				+ "\"cart\": {\"total\": 15, \"products\": [{\"pid\": 9601, \"valueSetId\": -1, \"quantity\": 2, \"price\": \"6.5\"}, "
				+ "{\"pid\": 9603, \"valueSetId\": -1, \"quantity\": 1, \"price\": \"2\"}]}}").getBytes(StandardCharsets.UTF_8));
		assertEquals(200, c.getResponseCode());
		refresh(mine);
		SpotliveModule details = OrderListTest.tapRow(mine, server.orders(KEY).get(0).getString("orderSerialNumber")).get().getModuleLayout();
		ListView booths = details.findViewById(A.Y("R.id.subsidy_order_details_goodslist"));
		// One row per booth of the order: row 0 holds the apples' booth, row 1 the water's. Their
		// totals ¥13.00 and ¥2.00 are 2 × 6.5 and 1 × 2.
		waitFor(() -> booths.getChildCount() == 2);
		List<String> fruit = texts(booths.getChildAt(0)), drinks = texts(booths.getChildAt(1));
		assertTrue(fruit.toString(), fruit.containsAll(List.of("鲜果汇", "红富士苹果", "共2件商品  合计: ¥13.00")) && !fruit.contains("矿泉水 550ml"));
		assertTrue(drinks.toString(), drinks.containsAll(List.of("畅饮批发", "矿泉水 550ml", "共1件商品  合计: ¥2.00")) && !drinks.contains("红富士苹果"));
	}

	@Test
	public void theBoothListHoldsOnlyTheOrdersOfTheUsersOwnBooth() throws Exception {
		// A buyer account that owns no booth, logged in on the booth app.
		SpotliveModule orders = boothOrders(this, "13300000002", "buy123");
		waitFor(() -> texts(orders).contains("暂无订单"));
		// The list's adapter holds no rows, so the empty-list text is not covering hidden orders.
		assertEquals(0, BoothsTest.first(orders, AbsListView.class).getCount());
	}
}
