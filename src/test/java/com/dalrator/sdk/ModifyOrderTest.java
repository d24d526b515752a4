/*
 * Runs the booth app's order tab and the buyer app under Robolectric against the test server. A
 * booth owner opens an order, adds one unit of a product on the modify screen and submits it. The
 * server, the refreshed booth list and the buyer's order details must then all show the new total.
 * A second case logs an account with no booth into the booth app and expects an empty list.
 * boothOrders has to run before anything reads the list.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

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

public class ModifyOrderTest extends AppTestBase {

	/**
	 * Opens the booth app in openTab and selects its order store in server.orders;
	 * ReleaseFormsTest.BOOTHS holds the same text.
	 */
	static final String KEY = "LANZHUANGGUI_BOOTH_SECRET_KEY";

	/** The booth app's order tab after its owner logged in on it and pulled the list down. */
	static SpotliveModule boothOrders(AppTestBase test, String phone, String password) throws Exception {
		final SpotliveModule orders = LoginTest.openTab(test, KEY, "店铺订单");
		assertTrue(orders instanceof LazyBossMerchantsOrderModule);
		LoginTest.login(orders, phone, password);
		// Pulls the list before returning, so callers see the server's current orders and not the
		// first load.
		refresh(orders);
		return orders;
	}

	static void refresh(SpotliveModule orders) throws Exception {
		// Pulls only once the list view is shown, by dragging the first PullToRefreshLayout in the
		// module.
		waitFor(() -> orders.findViewById(A.Y("R.id.personal_space_listview")).isShown());
		pause();
		ItemListsTest.drag(BoothsTest.first(orders, PullToRefreshLayout.class), 100, 600);
	}

	/**
	 * Clicks the positive button of the newest dialog, then idles the main looper so work posted
	 * by the click runs before the next assertion.
	 */
	static void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void modifyingAnOrderChangesItOnTheServerInTheListAndInTheBuyersDetails() throws Exception {
		// Read from the server before logging in, so the row to tap is known in advance.
		String number = server.orders(KEY).get(0).getString("orderSerialNumber");
		SpotliveModule orders = boothOrders(this, "13300000001", "shop123");
		waitFor(() -> texts(orders).containsAll(java.util.List.of(number, "¥120.00", "货到付款")));

		ActivityController<UIViewAcitivity> screen = OrderListTest.tapRow(orders, number);
		SpotliveModule details = screen.get().getModuleLayout();
		assertTrue(details instanceof LazyBossOrderDetailsModule);
		// The button is null until the details load, so null is checked before isShown.
		waitFor(() -> HomeScreensTest.find(details, "修改订单") != null && HomeScreensTest.find(details, "修改订单").isShown());
		pause();
		HomeScreensTest.find(details, "修改订单").performClick();
		// Robolectric only records the intent the details screen started; building an activity
		// from it opens the modify screen.
		ModifyOrderActivity modify = Robolectric.buildActivity(ModifyOrderActivity.class,
				shadowOf(screen.get()).getNextStartedActivity()).setup().get();
		View water = HomeScreensTest.find(modify.getWindow().getDecorView(), "矿泉水 550ml");
		// Walks up from the product's label to the first ancestor holding a quantity control, so
		// the "+" found next belongs to this product's row.
		while (water.findViewById(A.Y("R.id.modify_order_item_quantity")) == null)
			water = (View) water.getParent();
		pause();
		HomeScreensTest.find(water.findViewById(A.Y("R.id.modify_order_item_quantity")), "+").performClick();
		// One more unit raises the total from 120 to 156, a rise of 36, and the server later
		// reports a quantity of 3.
		assertEquals("¥156.00", ((TextView) modify.findViewById(A.Y("R.id.modify_after_total"))).getText().toString());

		pause();
		modify.findViewById(A.Y("R.id.modify_order_submit")).performClick();
		// The first ok confirms the submit prompt and the second dismisses the success message,
		// after which the modify screen is finishing.
		ok();
		assertEquals("订单修改成功", LoginTest.dialogMessage());
		ok();
		assertTrue(modify.isFinishing());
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
	public void theBoothListHoldsOnlyTheOrdersOfTheUsersOwnBooth() throws Exception {
		// Logs in with the buyer account, which the last case of ReleaseFormsTest shows has no
		// booth.
		SpotliveModule orders = boothOrders(this, "13300000002", "buy123");
		waitFor(() -> texts(orders).contains("暂无订单"));
		assertEquals(0, BoothsTest.first(orders, AbsListView.class).getCount());
	}
}
