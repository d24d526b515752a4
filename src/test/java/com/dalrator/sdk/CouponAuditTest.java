/*
 * Checks the logged-in user's coupon list in both of its modes and the audit application upload
 * against the test server. coupons opens the list the way the order screen does: it sets a static
 * mode flag, asks for the screen, builds the started activity, and logs in only when no session
 * exists. The audit test logs in through the login activity, writes two small photo files to the
 * cache directory, submits them with a request map through AuditTask, and then reads back what the
 * server stored. The audit test then submits the same data again to check that the server refuses
 * a second filing.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.login.UploadFile;
import com.dalrator.sdk.ui.module.userinfo.UserInfoCouponListModule;
import com.dalrator.sdk.ui.module.userinfo.functions.audit.AuditTask;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CouponAuditTest extends AppTestBase {

	/** Opens the coupon list the way the order screen does, and logs in on it. */
	private SpotliveModule coupons(boolean all) throws Exception {
		SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		// The flag is static and set before displayNextUi, so the screen that is built next sees
		// it. With true, used and expired coupons are listed too; with false, only one choosable
		// coupon remains.
		UserInfoCouponListModule.showAllCouponItem = all;
		MousekeTools.displayNextUi(null, null, 10070, "", null, SpotLiveEngine.userInfo, home);
		// displayNextUi only records a started intent, so the screen is built from that intent
		// with Robolectric to get a module to drive.
		SpotliveModule list = Robolectric.buildActivity(UIViewAcitivity.class, UserPageTest.nextStarted(home)).setup().get()
				.getModuleLayout();
		// Logs in only without a session, so the second call in a test reuses the first login.
		if (!DalratorLoginAdapter.hasLogin())
			LoginTest.login(list, "13600000001", "qipei123");
		return list;
	}

	@Test
	public void couponListShowsTheUsersCouponsAndChoosesAUsableOne() throws Exception {
		final SpotliveModule all = coupons(true);
		waitFor(() -> texts(all).toString().contains("春节券"));
		String shown = texts(all).toString();
		assertTrue(shown.contains("满100减10  ¥10.0"));
		assertTrue(shown.contains("新人券  ¥5.0  有效期至2099-12-31 23:59:59  已使用"));
		// The full list keeps used and expired coupons and labels each with its state after the
		// expiry date.
		assertTrue(shown.contains("春节券  ¥20.0  有效期至2020-01-01 00:00:00  已过期"));

		final SpotliveModule choose = coupons(false);
		final ListView list = (ListView) choose.currentLayout.getChildAt(0);
		// In choosing mode only the unused, unexpired 10.0 coupon is left, so the adapter count
		// must settle at 1.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		UserPageTest.tapItem(choose, texts(list).get(0));
		// Choosing stores the coupon in the static chooseCoupon and finishes the list screen.
		assertEquals(10.0, UserInfoCouponListModule.chooseCoupon.value, 0);
		assertTrue(((UIViewAcitivity) choose.getContext()).isFinishing());
	}

	@Test
	public void auditWithPhotosIsStoredPendingAndNotFiledTwice() throws Exception {
		SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		// Login is reported as needed before the form is submitted and as not needed after, which
		// checks the session the audit upload relies on.
		assertTrue(LoginUiActivity.needLoginFromLoginActivity(home));
		UIViewAcitivity login = Robolectric.buildActivity(LoginUiActivity.class, UserPageTest.nextStarted(home)).setup().get();
		LoginTest.login(login.getModuleLayout(), "13600000001", "qipei123");
		assertTrue(login.isFinishing());
		assertFalse(LoginUiActivity.needLoginFromLoginActivity(home));

		List<UploadFile> photos = new ArrayList<UploadFile>();
		for (String name : new String[] { "front.jpg", "back.jpg" }) {
			File photo = new File(home.getCacheDir(), name);
			Files.write(photo.toPath(), ("photo " + name).getBytes("UTF-8"));
			// Each file is sent under the same "images[]" field name, and the server keeps them in
			// the order given.
			photos.add(new UploadFile("images[]", photo.getPath()));
		}
		Map<String, String> map = new HashMap<String, String>();
		// requestData is JSON text inside a plain form map. The server parses it, as the comment
		// read back below shows.
		map.put("requestData", "{\"comment\":\"化妆师,小张,13600000001\"}");
		// A one-element array lets the listener lambda store the answer it receives.
		final String[] answer = new String[1];
		AuditTask task = new AuditTask(photos, map, home);
		task.setListener(content -> answer[0] = content);
		task.execute();
		waitFor(() -> answer[0] != null);
		// Exactly one application is stored, with state pending, the parsed comment, and both
		// images, the first being front.jpg.
		List<JSONObject> filed = server.applications("QIPEI_SECRET_KEY");
		assertEquals(1, filed.size());
		assertEquals("pending", filed.get(0).getString("state"));
		assertEquals("化妆师,小张,13600000001", filed.get(0).getJSONObject("requestData").getString("comment"));
		assertEquals(2, filed.get(0).getJSONArray("images").size());
		assertEquals("front.jpg", filed.get(0).getJSONArray("images").getJSONObject(0).getString("filename"));

		// The same photos and map are submitted again. The server refuses them, a failure toast
		// shows, and the stored count stays 1.
		new AuditTask(photos, map, home).execute();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, server.applications("QIPEI_SECRET_KEY").size());
	}
}
