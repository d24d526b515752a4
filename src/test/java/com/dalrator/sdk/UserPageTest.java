/*
 * Tests the user tab of several tenants: the yuemei shopper and client pages, the logistics income
 * summed from records kept on the device, and paying for membership. Each test opens a tenant's
 * tab through LoginTest and logs in, then waits for texts. Rows are tapped with tapRow, whose
 * started intent is replayed into a new UIViewAcitivity. nextStarted, tapItem and tapRow are also
 * shared with the switch and wallet tests.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.tools.IncomeInfoTools;
import com.dalrator.sdk.ui.module.mingde.MDAsAMemberModule;
import com.dalrator.sdk.ui.module.yuemei.YuemeiClientModule;
import com.dalrator.sdk.ui.module.yuemei.YuemeiShoppersModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import com.alibaba.fastjson.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserPageTest extends AppTestBase {

	/**
	 * A one-element array carries the intent out of the lambda, which cannot assign a local.
	 * Robolectric's getNextStartedActivity removes the intent it returns, so each call yields the
	 * next started activity, not the same one again.
	 */
	static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Taps the cell or row of a list or grid holding the text. */
	static void tapItem(View screen, String text) {
		View row = HomeScreensTest.find(screen, text);
		// Climbs from the matched view to the direct child of the enclosing AdapterView. The text
		// must sit inside one.
		while (!(row.getParent() instanceof AdapterView))
			row = (View) row.getParent();
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		pause();
		// performClick returns true only if the row has its own click listener. Otherwise the
		// list's item click runs with the row's position and id 0.
		if (!row.performClick())
			list.performItemClick(row, list.getPositionForView(row), 0);
	}

	/** Taps the cell or row holding the text, and shows the screen it opens. */
	static SpotliveModule tapRow(View screen, String text) throws Exception {
		tapItem(screen, text);
		// The screen's context must be the hosting Activity, whose started intent is then
		// replayed.
		Activity host = (Activity) screen.getContext();
		return Robolectric.buildActivity(UIViewAcitivity.class, nextStarted(host)).setup().get().getModuleLayout();
	}

	@Test
	public void yuemeiEntriesOpenTheShoppersAndTheClients() throws Exception {
		final SpotliveModule tab = LoginTest.openTab(this, "YUEMEI_SECRET_KEY", "我的");
		LoginTest.login(tab, "13800000001", "yuemei123");
		waitFor(() -> texts(tab).contains("小美"));

		final SpotliveModule shoppers = tapRow(tab, "绑定导购");
		assertTrue(shoppers instanceof YuemeiShoppersModule);
		waitFor(() -> texts(shoppers).contains("YM0001"));
		// Entering another shopper code and submitting changes the binding, so reopening the row
		// must list that shopper's phone number.
		LoginTest.type(shoppers, "yuemei_shoppers_code_value", "ym0004");
		LoginTest.tap(shoppers, "yuemei_shoppers_submit");
		final SpotliveModule again = tapRow(tab, "绑定导购");
		waitFor(() -> texts(again).contains("13800000004"));

		final SpotliveModule clients = tapRow(tab, "我的客户");
		assertTrue(clients instanceof YuemeiClientModule);
		waitFor(() -> texts(clients).contains("小丽"));
		// Opening a client shows that client's own clients, so the list holds 小芳 and no longer the
		// client who was tapped.
		final SpotliveModule clientsOfClient = tapRow(clients, "小丽");
		waitFor(() -> texts(clientsOfClient).contains("小芳"));
		assertTrue(!texts(clientsOfClient).contains("小丽"));
	}

	@Test
	public void logisticsPageSumsTheIncomeKeptOnTheDevice() throws Exception {
		// Three records are saved, two under A001, and the size check of 2 shows that records with
		// the same id are merged. The sums expected below are 100 + 50.5 + 20 = 170.5 and 80 +
		// 50.5 + 0 = 130.5.
		IncomeInfoTools.saveIncomeInfo(RuntimeEnvironment.getApplication(), "A001", 100, 80);
		IncomeInfoTools.saveIncomeInfo(RuntimeEnvironment.getApplication(), "A001", 50.5, 50.5);
		IncomeInfoTools.saveIncomeInfo(RuntimeEnvironment.getApplication(), "A002", 20, 0);
		assertEquals(2, IncomeInfoTools.getIncomeInfos(RuntimeEnvironment.getApplication()).size());

		final SpotliveModule tab = LoginTest.openTab(this, "LANZHUANGGUI_LOGISTICS_SECRET_KEY", "我的");
		LoginTest.login(tab, "13900000001", "wuliu123");
		waitFor(() -> texts(tab).contains("¥170.5"));
		assertTrue(texts(tab).contains("¥130.5"));
		ListView history = (ListView) tab.findViewById(A.Y("R.id.lazyboss_log_history"));
		// All records fall on today, so the history shows one row, dated today, with the 130.5
		// total.
		assertEquals(1, history.getAdapter().getCount());
		assertTrue(texts(history).contains(new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
		assertTrue(texts(history).contains("实收: 130.5"));
	}

	@Test
	public void theDefaultTenantsUserTabShowsItsPageAfterLogin() throws Exception {
		final SpotliveModule tab = LoginTest.openTab(this, "QIPEI_SECRET_KEY", "我的");
		LoginTest.login(tab, "13600000001", "qipei123");
		waitFor(() -> texts(tab).contains("汽配张三"));
	}

	/** Opens "成为会员" from the default tenant's user page and taps 支付 once its product came. */
	private SpotliveModule payForMembership() throws Exception {
		final SpotliveModule tab = LoginTest.openTab(this, "QIPEI_SECRET_KEY", "我的");
		LoginTest.login(tab, "13600000001", "qipei123");
		waitFor(() -> texts(tab).contains("非会员"));
		final SpotliveModule member = tapRow(tab, "成为会员");
		assertTrue(member instanceof MDAsAMemberModule);
		// The private memberProduct field is read by reflection, so tapping pay waits until the
		// product has loaded.
		final Field product = MDAsAMemberModule.class.getDeclaredField("memberProduct");
		product.setAccessible(true);
		waitFor(() -> product.get(member) != null);
		LoginTest.tap(member, "md_as_a_member_pay");
		// Waits until the server holds exactly one order whose serial number matches the one Fiap
		// last sent. This ties the client's payment call to the order the server stored.
		waitFor(() -> server.orders("QIPEI_SECRET_KEY").size() == 1
				&& server.orders("QIPEI_SECRET_KEY").get(0).getString("orderSerialNumber").equals(Fiap.lastOrderNumber));
		// Runs callbacks posted after the payment, so membership state is settled before the tests
		// read it.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return member;
	}

	private static boolean isMember() {
		return DalratorLoginAdapter.getUserInfoFromLocal().isMingDeHuiyuan(RuntimeEnvironment.getApplication());
	}

	@Test
	public void payingForMembershipOrdersTheStoredProductAndStaysUnpaid() throws Exception {
		payForMembership();
		JSONObject order = server.orders("QIPEI_SECRET_KEY").get(0);
		// The stored product's pid 5011 and an amount of 100 must reach the order. With no success
		// answer set in Fiap, the user stays a non-member.
		assertEquals(5011, order.getJSONArray("products").getJSONObject(0).getJSONObject("productOrder").getLongValue("pid"));
		assertEquals(100, Fiap.lastAmount, 0);
		assertEquals(200, order.getIntValue("paymentStatus"));
		assertFalse(isMember());
	}

	@Test
	public void aPaidMembershipMakesTheUserAMember() throws Exception {
		// Set before the flow, so the payment started inside payForMembership answers with
		// success.
		Fiap.nextAnswer = Fiap.success;
		payForMembership();
		assertTrue(isMember());
	}
}
