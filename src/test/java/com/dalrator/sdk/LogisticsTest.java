package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJBoothDetailsModule;
import com.dalrator.sdk.ui.module.wuliushijie.WLSJLinesModule;
import com.dalrator.sdk.ui.module.xing.XingAuditModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class LogisticsTest extends AppTestBase {

	static final String SHIPPER = "WULIUSHIJIE_SECRET_KEY_1";
	static final String DRIVER = "WULIUSHIJIE_SECRET_KEY_2";
	static final String XING = "SHIGEWANLIXING_SECRET_KEY";

	static void ok() throws Exception {
		LoginTest.dialogMessage();
		pause();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theLinesShowARandomPageByPriorityWithTheVBadgeAndARouteSearchAsksForStartEnd() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule lines = LoginTest.openTab(this, SHIPPER, "物流专线");
		assertTrue(lines instanceof WLSJLinesModule);
		waitFor(() -> texts(lines).contains("杭州市-温州市") || texts(lines).contains("杭州市-深圳市"));
		List<String> shown = texts(lines);
		// the two pages of the five nearest and the rest; the line whose listing ended is never shown
		if (shown.contains("杭州市-温州市")) {
			assertEquals(List.of("杭州市-苏州市", "顺达物流", "杭州市-宁波市", "通程物流", "杭州市-南京市", "安达专线", "杭州市-广州市", "远航专线",
					"杭州市-温州市", "快运专线"), shown.subList(shown.indexOf("杭州市-苏州市"), shown.size()));
			ListView list = BoothsTest.listView(lines);
			assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(A.Y("R.id.wlsj_lines_v_icon")).getVisibility());
			assertEquals(View.GONE, list.getChildAt(3).findViewById(A.Y("R.id.wlsj_lines_v_icon")).getVisibility());
		} else {
			assertEquals(List.of("杭州市-深圳市", "鸿运物流"), shown.subList(shown.indexOf("杭州市-深圳市"), shown.size()));
		}

		Activity app = (Activity) lines.getContext();
		pause();
		((View) lines.findViewById(A.Y("R.id.wlsj_search_simple_layout")).getParent()).performClick();
		ReleaseFormsTest.run(app, Wlsj_EnterCityActivity.class, s -> {
			pause();
			((ListView) s.findViewById(A.Y("R.id.wlsj_choose_province"))).performItemClick(null, 1, 0);
			pause();
			((ListView) s.findViewById(A.Y("R.id.wlsj_choose_city"))).performItemClick(null, 0, 0);
			assertFalse(s.isFinishing());
			pause();
			((ListView) s.findViewById(A.Y("R.id.wlsj_choose_province"))).performItemClick(null, 2, 0);
			pause();
			((ListView) s.findViewById(A.Y("R.id.wlsj_choose_city"))).performItemClick(null, 0, 0);
		});
		waitFor(() -> texts(lines).contains("安达专线"));
		shown = texts(lines);
		assertEquals(List.of("杭州市-南京市", "安达专线"), shown.subList(shown.indexOf("杭州市-南京市"), shown.size()));
	}

	@Test
	public void aLineShowsItsDetailsAndItsPhonesAreOfferedToCall() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule lines = LoginTest.openTab(this, SHIPPER, "物流专线");
		Activity app = (Activity) lines.getContext();
		pause();
		((View) lines.findViewById(A.Y("R.id.wlsj_search_simple_layout")).getParent()).performClick();
		ReleaseFormsTest.run(app, Wlsj_EnterCityActivity.class, s -> {
			for (int province : new int[] { 1, 2 }) {
				pause();
				((ListView) s.findViewById(A.Y("R.id.wlsj_choose_province"))).performItemClick(null, province, 0);
				pause();
				((ListView) s.findViewById(A.Y("R.id.wlsj_choose_city"))).performItemClick(null, province == 1 ? 0 : 1, 0);
			}
		});
		waitFor(() -> texts(lines).contains("顺达物流"));
		shadowOf(app).getNextStartedActivity();
		ListView list = BoothsTest.listView(lines);
		pause();
		list.performItemClick(list.getChildAt(1), 1, 0);
		UIViewAcitivity details = next(app);
		assertTrue(details.getModuleLayout() instanceof WLSJBoothDetailsModule);
		waitFor(() -> texts(details.getModuleLayout()).contains("专线: 杭州市-苏州市"));
		assertTrue(texts(details.getModuleLayout()).containsAll(List.of("顺达物流", "杭州至苏州，每日发车，当日达", "电话 : 0571-82220001", "周经理")));
		assertEquals(View.VISIBLE, details.findViewById(A.Y("R.id.merchant_details_v_icon")).getVisibility());

		// two numbers: the sheet offers both, and the one chosen is dialled once confirmed
		LoginTest.tap(details.getModuleLayout(), "merchant_details_phone");
		ReleaseFormsTest.choose("13700000031");
		assertEquals("13700000031", LoginTest.dialogMessage());
		ok();
		Intent dial = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000031", dial.getData().toString());
	}

	@Test
	public void aXingUserNotYetAMemberAppliesWithSixFieldsAndTheDialogClosesTheForm() throws Exception {
		SpotliveModule forum = LoginTest.openTab(this, XING, "诗友圈");
		LoginTest.login(forum, "13900000001", "xing123");
		assertEquals("请先提交审核,才能进行交流", LoginTest.dialogMessage());
		ok();
		UIViewAcitivity screen = next((Activity) forum.getContext());
		SpotliveModule form = screen.getModuleLayout();
		assertTrue(form instanceof XingAuditModule);

		LoginTest.type(form, "xing_audit_name", "李白");
		LoginTest.tap(form, "xing_audit_submit");
		assertEquals("请输入笔名", LoginTest.dialogMessage());
		ok();
		LoginTest.type(form, "xing_audit_another_name", "青莲居士");
		LoginTest.type(form, "xing_audit_id", "330100199001011234");
		LoginTest.type(form, "xing_audit_phone", "13900000001");
		LoginTest.type(form, "xing_audit_address", "杭州市西湖区");
		LoginTest.type(form, "xing_audit_desc", " 爱写诗 ");
		LoginTest.tap(form, "xing_audit_submit");
		assertEquals("资料上传成功，请等待审核结果", LoginTest.dialogMessage());
		JSONObject application = server.applications(XING).get(0);
		assertEquals("13900000001", application.getString("phone"));
		assertEquals("李白,青莲居士,330100199001011234,13900000001,杭州市西湖区,爱写诗",
				application.getJSONObject("requestData").getString("comment"));
		ok();
		assertTrue(screen.isFinishing());

		// a second application while the first is pending is refused
		LoginTest.tap(form, "xing_audit_submit");
		assertEquals("资料上传失败，请重新提交", LoginTest.dialogMessage());
		assertEquals(1, server.applications(XING).size());
	}
}
