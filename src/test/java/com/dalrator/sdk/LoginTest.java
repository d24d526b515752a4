/*
 * These login tests also hold helpers that the shop tests reuse. start switches the tenant key
 * with useKey before building the root activity and waits for a given text. openTab clicks a tab
 * by its label and returns the module it shows. type, tap, submitLogin and login fill and submit
 * the form by view id names, while dialogMessage and ok read and confirm the latest alert. The
 * tests cover password login, a session that lasts across an engine restart, logout clearing the
 * stored user, login by text message code, and the message for each failure.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	/** Starts the app under a tenant's key, as the app's own switch leaves it, and waits for it to show the text. */
	static SpotliveTabBarRootActivity start(AppTestBase test, String key, String text) throws Exception {
		// The key is switched before the activity is built, so the screen starts under that
		// tenant.
		test.useKey(key);
		final SpotliveTabBarRootActivity activity = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		waitFor(() -> HomeScreensTest.find(activity.getWindow().getDecorView(), text) != null);
		return activity;
	}

	/** Starts the app under a tenant's key and opens a tab. */
	static SpotliveModule openTab(AppTestBase test, String key, String tab) throws Exception {
		SpotliveTabBarRootActivity activity = start(test, key, tab);
		// find cannot return null here, because start has already waited for this text.
		HomeScreensTest.find(activity.getWindow().getDecorView(), tab).performClick();
		return activity.getModuleLayout();
	}

	static void type(View screen, String id, String text) {
		((EditText) screen.findViewById(A.Y("R.id." + id))).setText(text);
	}

	/** Types the text in the fields of the screen that show the hint. */
	static void typeIn(Activity screen, String hint, String text) {
		// getTouchables only yields touchable views, so fields that cannot be touched are skipped.
		// Every field with the hint gets the text, and a null hint becomes the string "null",
		// which never matches a real hint.
		for (View v : screen.getWindow().getDecorView().getTouchables())
			if (v instanceof EditText && hint.equals(String.valueOf(((EditText) v).getHint())))
				((EditText) v).setText(text);
	}

	static void tap(View screen, String id) {
		pause();
		screen.findViewById(A.Y("R.id." + id)).performClick();
	}

	/** Fills and submits the login form a screen shows. */
	static void submitLogin(View screen, String phone, String password) {
		type(screen, "login_ui_phone", phone);
		type(screen, "login_ui_password", password);
		tap(screen, "login_ui_submit");
	}

	/** Logs in on the login form a screen shows. */
	static void login(final View screen, String phone, String password) throws Exception {
		submitLogin(screen, phone, password);
		// Both conditions must hold: a session that has started, and a form that no longer shows
		// its submit button. The wait therefore ends only once the screen has replaced the form.
		waitFor(() -> DalratorLoginAdapter.hasLogin() && !screen.findViewById(A.Y("R.id.login_ui_submit")).isShown());
	}

	static String dialogMessage() throws Exception {
		// The latest dialog must be an AlertDialog and showing, or the wait goes on. Its message
		// is returned as text.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		return org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}

	/** Waits for the alert and taps its OK, as a user does. */
	static void ok() throws Exception {
		dialogMessage();
		pause();
		// The alert is waited for first. The tap itself is then left to ModifyOrderTest.ok.
		ModifyOrderTest.ok();
	}

	@Test
	public void passwordLoginShowsTheUserPageAndLogoutReturnsToTheLoginForm() throws Exception {
		final SpotliveModule tab = openTab(this, "YUEMEI_SECRET_KEY", "我的");
		assertEquals(View.VISIBLE, tab.findViewById(A.Y("R.id.login_ui_submit")).getVisibility());
		login(tab, "13800000001", "yuemei123");
		waitFor(() -> texts(tab).contains("小美"));
		assertTrue(texts(tab).containsAll(java.util.Arrays.asList("我的钱包", "我的客户", "绑定导购", "我的订单", "联系客服", "个人资料")));
		// the session outlives a restart of the app
		SpotLiveEngine.start(RuntimeEnvironment.getApplication());
		assertTrue(DalratorLoginAdapter.hasLogin());

		pause();
		HomeScreensTest.find(tab, "退出登录").performClick();
		dialogMessage();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> tab.findViewById(A.Y("R.id.login_ui_submit")).isShown());
		assertFalse(DalratorLoginAdapter.hasLogin());
		assertNull(DalratorLoginAdapter.getUserInfoStr());
		// After logout the cookie is stored as an empty string rather than removed.
		assertEquals("", SpotLiveEngine.userInfo.getString("aycookie", null));
	}

	@Test
	public void smsCodeLogin() throws Exception {
		final SpotliveModule tab = openTab(this, "YUEMEI_SECRET_KEY", "我的");
		// The switch changes the form to login by text message code, which shows the get-code and
		// code fields.
		tab.findViewById(A.Y("R.id.login_ui_switch")).performClick();
		type(tab, "login_ui_phone", "13800000002");
		tap(tab, "login_ui_get_code");
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// The code is the one the test server issued, so the login succeeds.
		type(tab, "login_ui_sms_code", server.smsCode());
		tap(tab, "login_ui_submit");
		waitFor(() -> texts(tab).contains("小丽"));
	}

	@Test
	public void eachFailedLoginGivesItsOwnMessage() throws Exception {
		SpotliveModule tab = openTab(this, "YUEMEI_SECRET_KEY", "我的");
		submitLogin(tab, "13800000001", "wrong");
		assertEquals("密码错误，请重新输入", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		// The password field keeps its earlier text, so only the number changes, and it has no
		// account.
		type(tab, "login_ui_phone", "13899999999");
		tap(tab, "login_ui_submit");
		assertEquals("您还没有注册", dialogMessage());

		tab.findViewById(A.Y("R.id.login_ui_switch")).performClick();
		type(tab, "login_ui_phone", "13800000001");
		tap(tab, "login_ui_get_code");
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// A code the server never issued gets its own error toast.
		type(tab, "login_ui_sms_code", "999999");
		tap(tab, "login_ui_submit");
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// The server is set to give codes a life of 0 seconds. The 20 ms sleep ensures the fresh
		// code has expired before it is submitted, so the expiry message comes up and no session
		// starts.
		server.setSmsCodeSeconds(0);
		tap(tab, "login_ui_get_code");
		Thread.sleep(20);
		type(tab, "login_ui_sms_code", server.smsCode());
		tap(tab, "login_ui_submit");
		waitFor(() -> "验证码已过期，请重新获取".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(DalratorLoginAdapter.hasLogin());
	}
}
