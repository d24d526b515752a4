/*
 * Tests the logistics driver's wallet: balances after login, the withdrawal record dialog, and
 * withdrawal to Alipay with its limit checks. It also covers withdrawal to a bank card and
 * changing the Alipay account. Screens are reached by tapping a text and replaying the started
 * intent into a new UIViewAcitivity. Every accepted request is checked as a pending application on
 * the server, with its form values kept as a JSON string in the comment field.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.wallet.WLSJCashToAlipayModule;
import com.dalrator.sdk.ui.module.wallet.WLSJCashToYinlianModule;
import com.dalrator.sdk.ui.module.wallet.WLSJUpdateAccountModule;
import com.dalrator.sdk.ui.module.wallet.WuliushijieGetMoneyModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WalletTest extends AppTestBase {

	/**
	 * Like tapRow, but it starts from a module. The started intent is consumed, so each call moves
	 * one screen on.
	 */
	static SpotliveModule next(SpotliveModule from) throws Exception {
		return Robolectric.buildActivity(UIViewAcitivity.class, UserPageTest.nextStarted((Activity) from.getContext())).setup().get()
				.getModuleLayout();
	}

	/**
	 * Clicks the view holding the text directly, not through an adapter, then returns the screen
	 * it opened.
	 */
	static SpotliveModule tapText(SpotliveModule screen, String text) throws Exception {
		pause();
		HomeScreensTest.find(screen, text).performClick();
		return next(screen);
	}

	/** The driver's wallet, logged in, and its withdraw screen. */
	private SpotliveModule withdraw() throws Exception {
		final SpotliveModule wallet = LoginTest.openTab(this, "WULIUSHIJIE_SECRET_KEY_2", "钱包");
		// Logging in waits until the submit button exists and is visible, so the typing lands on
		// the login form.
		waitFor(() -> wallet.findViewById(A.Y("R.id.login_ui_submit")) != null
				&& wallet.findViewById(A.Y("R.id.login_ui_submit")).isShown());
		LoginTest.login(wallet, "13700000001", "siji123");
		// Total income is 3000 and one withdrawal of 200 is on record, leaving 2800 withdrawable.
		waitFor(() -> texts(wallet).contains("¥2800.0"));
		assertTrue(texts(wallet).containsAll(java.util.Arrays.asList("3000.0", "2800.0", "200.0")));
		ListView functions = (ListView) wallet.findViewById(A.Y("R.id.wallet_functions"));
		assertTrue(texts(functions).containsAll(java.util.Arrays.asList("收支明细", "提现记录")));
		UserPageTest.tapItem(functions, "提现记录");
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		CharSequence[] records = org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getItems();
		assertEquals(1, records.length);
		assertTrue(records[0].toString().contains("提现 -¥200"));
		// Dismissed so the next dialog check cannot match this one.
		ShadowDialog.getLatestDialog().dismiss();
		SpotliveModule getMoney = tapText(wallet, "提现");
		assertTrue(getMoney instanceof WuliushijieGetMoneyModule);
		return getMoney;
	}

	/**
	 * Types the amount, submits, and returns the dialog text. The dialog is dismissed so the next
	 * call reads a fresh one.
	 */
	private static String submit(SpotliveModule screen, String amount) throws Exception {
		LoginTest.type(screen, "wlsj_2alipay_money", amount);
		LoginTest.tap(screen, "wlsj_2alipay_submit");
		String message = LoginTest.dialogMessage();
		ShadowDialog.getLatestDialog().dismiss();
		return message;
	}

	@Test
	public void walletShowsTheBalanceAndWithdrawsToAlipayWithinTheLimits() throws Exception {
		SpotliveModule alipay = tapText(withdraw(), "提现到支付宝");
		assertTrue(alipay instanceof WLSJCashToAlipayModule);
		// The order of the messages shows the order of the checks: 50 is under the minimum, 20000
		// over the maximum, and 5000 over the 2800 balance. 500 passes all three and fails only on
		// the missing account, and -500 is rejected as under the minimum even once the account is
		// filled.
		assertEquals("最低提现100元", submit(alipay, "50"));
		assertEquals("最高提现10000元", submit(alipay, "20000"));
		assertEquals("账户余额不足", submit(alipay, "5000"));
		assertEquals("请输入账户信息", submit(alipay, "500"));
		LoginTest.type(alipay, "wlsj_2alipay_id", "laoli@alipay.example");
		LoginTest.type(alipay, "wlsj_2alipay_name", "李师傅");
		assertEquals("最低提现100元", submit(alipay, "-500"));
		assertEquals("请等待管理员确认", submit(alipay, "500"));
		List<JSONObject> filed = server.applications("WULIUSHIJIE_SECRET_KEY_2");
		assertEquals(1, filed.size());
		assertEquals("pending", filed.get(0).getString("state"));
		JSONObject comment = JSONObject.parseObject(filed.get(0).getJSONObject("requestData").getString("comment"));
		assertEquals("500", comment.getString("提现金额"));
		assertEquals("laoli@alipay.example", comment.getString("支付宝账号"));

		// while it waits, the total income stays and the withdrawable amount drops by it
		final SpotliveModule wallet = LoginTest.openTab(this, "WULIUSHIJIE_SECRET_KEY_2", "钱包");
		// The pending 500 keeps the total at 3000, lowers the withdrawable amount to 2800 − 500 =
		// 2300 and raises the withdrawn figure to 200 + 500 = 700.
		waitFor(() -> texts(wallet).contains("¥2300.0"));
		assertTrue(texts(wallet).containsAll(java.util.Arrays.asList("3000.0", "2300.0", "700.0")));
	}

	@Test
	public void bankCardWithdrawalAndAccountChange() throws Exception {
		SpotliveModule getMoney = withdraw();
		SpotliveModule card = tapText(getMoney, "提现到储蓄卡");
		assertTrue(card instanceof WLSJCashToYinlianModule);
		// Fields come in the tree order collectEdits produces: amount, card number, bank, then
		// name.
		List<android.widget.EditText> fields = new java.util.ArrayList<>();
		collectEdits(card, fields);
		fields.get(0).setText("300");
		fields.get(1).setText("6222000011112222");
		fields.get(2).setText("工商银行");
		fields.get(3).setText("李师傅");
		pause();
		HomeScreensTest.find(card, "提交").performClick();
		assertEquals("请等待管理员确认", LoginTest.dialogMessage());
		JSONObject comment = JSONObject.parseObject(
				server.applications("WULIUSHIJIE_SECRET_KEY_2").get(0).getJSONObject("requestData").getString("comment"));
		assertEquals("6222000011112222", comment.getString("银行卡号"));
		assertEquals("300", comment.getString("提现金额"));

		// The withdraw screen is reused, and the tap starts the Alipay screen from its activity
		// again.
		SpotliveModule alipay = tapText(getMoney, "提现到支付宝");
		SpotliveModule change = tapText(alipay, "更改");
		assertTrue(change instanceof WLSJUpdateAccountModule);
		fields.clear();
		collectEdits(change, fields);
		fields.get(0).setText("new@alipay.example");
		fields.get(1).setText("李师傅");
		// Saving returns to the Alipay screen, which must now show the new account.
		SpotliveModule changed = tapText(change, "保存");
		assertTrue(changed instanceof WLSJCashToAlipayModule);
		assertTrue(texts(changed).contains("new@alipay.example"));
	}

	/**
	 * Walks the tree depth-first, adding each EditText before its children, so the list order
	 * follows the layout.
	 */
	private static void collectEdits(android.view.View view, List<android.widget.EditText> out) {
		if (view instanceof android.widget.EditText)
			out.add((android.widget.EditText) view);
		if (view instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
				collectEdits(((android.view.ViewGroup) view).getChildAt(i), out);
	}
}
