package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.alipay.Fiap;

import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.MerchantsHtmlModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.SCGJServiceModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.SCSHPayCostModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.module.zhongguochihuo.BusinessCardModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SmallAppsTest extends AppTestBase {

	static final String CHIHUO = "ZHONGGUOCHIHUO_SECRET_KEY";
	static final String GUANJIA = "SHANGCHENGGUANJIA_SECRET_KEY";

	/** Logs in on the user tab, then opens a cell of the home tab. */
	static UIViewAcitivity openCell(AppTestBase test, String key, String phone, String password, String home, String cell) throws Exception {
		return openCellController(test, key, phone, password, home, cell).get();
	}

	static ActivityController<UIViewAcitivity> openCellController(AppTestBase test, String key, String phone, String password, String home,
			String cell) throws Exception {
		SpotliveModule user = LoginTest.openTab(test, key, "我的");
		if (phone != null)
			LoginTest.login(user, phone, password);
		Activity app = (Activity) user.getContext();
		pause();
		HomeScreensTest.find(app.getWindow().getDecorView(), home).performClick();
		waitFor(() -> HomeScreensTest.find(app.getWindow().getDecorView(), cell) != null);
		pause();
		((ViewGroup) HomeScreensTest.find(app.getWindow().getDecorView(), cell).getParent()).getChildAt(0).performClick();
		return nextController(app);
	}

	@Test
	public void aHomeServiceIsOrderedWithItsTimeAddressTypeAndNeeds() throws Exception {
		ActivityController<UIViewAcitivity> screen = openCellController(this, GUANJIA, "13500000001", "scgj123", "管家首页", "家政服务");
		SpotliveModule form = screen.get().getModuleLayout();
		assertTrue(form instanceof SCGJServiceModule);
		LoginTest.tap(form, "shangcheng_s_submit");
		assertEquals("请选择预约时间", LoginTest.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		LoginTest.tap(form, "shangcheng_s_time_value");
		ReleaseFormsTest.run(screen.get(), ChoosTimeActivity.class, s -> {
			BoothsTest.first(s.getWindow().getDecorView(), DatePicker.class).updateDate(2026, 0, 20);
			TimePicker time = BoothsTest.first(s.getWindow().getDecorView(), TimePicker.class);
			time.setHour(9);
			time.setMinute(30);
			pause();
			HomeScreensTest.find(s.getWindow().getDecorView(), "确定").performClick();
		});
		assertTrue(texts(form).contains("2026-01-20 09:30"));
		// no address is saved yet: the address form opens
		LoginTest.tap(form, "shangcheng_s_address_value");
		screen.pause();
		UIViewAcitivity edit = next(screen.get());
		OrderConfirmTest.fill(edit.getModuleLayout(), "王先生", "13500000001", "滨江区江南花园3幢2单元501");
		screen.resume();
		assertTrue(texts(form).contains("王先生,13500000001,滨江区江南花园3幢2单元501"));
		LoginTest.tap(form, "shangcheng_s_type_value");
		ReleaseFormsTest.choose("搬家");
		LoginTest.type(form, "shangcheng_s_need_context", "周末上午");
		LoginTest.tap(form, "shangcheng_s_submit");

		waitFor(() -> screen.get().isFinishing());
		JSONObject order = server.orders(GUANJIA).get(0);
		assertEquals("下单成功 " + order.getString("orderSerialNumber") + " ¥50.00", ShadowToast.getTextOfLatestToast());
		assertEquals(0, order.getIntValue("paymentMode"));
		JSONObject options = JSON.parseObject(order.getString("options"));
		assertEquals("2026-01-20 09:30", options.getString("预约时间"));
		assertEquals("搬家", options.getString("服务类型"));
		assertEquals("周末上午", options.getString("个性需求"));
		assertEquals("王先生", order.getJSONArray("addresses").getJSONObject(0).getString("lastname"));
	}

	@Test
	public void thePropertyPageIsTheWebPageOfTheUsersOwnBooth() throws Exception {
		SpotliveModule page = openCell(this, GUANJIA, "13500000001", "scgj123", "管家首页", "物业查询").getModuleLayout();
		assertTrue(page instanceof MerchantsHtmlModule);
		waitFor(() -> BoothsTest.first(page, WebView.class) != null
				&& shadowOf(BoothsTest.first(page, WebView.class)).getLastLoadDataWithBaseURL() != null);
		String shown = shadowOf(BoothsTest.first(page, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("<p>物业费已缴至2025年12月</p>"));
	}

	@Test
	public void aUserWithoutABoothHasNoPropertyPage() throws Exception {
		SpotliveModule page = openCell(this, GUANJIA, "13500000002", "scgj123", "管家首页", "物业查询").getModuleLayout();
		assertEquals("暂无物业缴费信息", LoginTest.dialogMessage());
		assertEquals(null, BoothsTest.first(page, WebView.class));
	}

	@Test
	public void thePropertyFeeIsOrderedAndPaidByAlipay() throws Exception {
		SpotliveModule fee = openCell(this, GUANJIA, null, null, "管家首页", "物业缴费").getModuleLayout();
		assertTrue(fee instanceof SCSHPayCostModule);
		LoginTest.login(fee, "13500000001", "scgj123");
		waitFor(() -> texts(fee).contains("804.0元"));
		assertTrue(texts(fee).contains("3幢2单元501 2026年第一季度物业费"));
		pause();
		HomeScreensTest.find(fee, "立即支付").performClick();
		waitFor(() -> Fiap.lastOrderNumber != null);
		JSONObject order = server.orders(GUANJIA).get(0);
		assertEquals(order.getString("orderSerialNumber"), Fiap.lastOrderNumber);
		assertEquals(804, order.getIntValue("totalDue"));
		assertEquals(1, order.getIntValue("paymentMode"));
		// the stand-in answers unpaid: the screen stays
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(((Activity) fee.getContext()).isFinishing());
	}

	@Test
	public void theBusinessCardShowsItsFirstDescriptionItem() throws Exception {
		SpotliveModule card = LoginTest.openTab(this, CHIHUO, "名片");
		assertTrue(card instanceof BusinessCardModule);
		waitFor(() -> shadowOf(BoothsTest.first(card, WebView.class)).getLastLoadDataWithBaseURL() != null);
		String shown = shadowOf(BoothsTest.first(card, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("百年老店，地道杭帮菜。"));
	}

	@Test
	public void theWordPageShowsEachRunOfTheDocumentOnALine() throws Exception {
		SpotliveModule page = LoginTest.openTab(this, CHIHUO, "会员须知");
		assertEquals("member_notice.docx", LoginTest.dialogMessage());
		List<String> shown = texts(page);
		assertTrue(shown.toString(), shown.contains("会员须知\n一、\n会员凭手机号登记。\n二、会员订餐享九折。\n"));
	}
}
