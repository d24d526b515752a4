package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.module.sape.DressCustomModule;
import com.dalrator.sdk.ui.module.sape.SapeAppointmentModule;
import com.dalrator.sdk.ui.module.sape.SapeBoothDetailsModule;
import com.dalrator.sdk.ui.module.sape.SapeBoothOfSearchModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.ui.module.sape.SapeOrderDetailsModule;
import com.dalrator.sdk.ui.module.sape.SapeOrderListModule;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SapeTest extends AppTestBase {

	static final String SAPE = "SAPE_SECRET_KEY";

	UIViewAcitivity openBooth() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule list = LoginTest.openTab(this, SAPE, "附近商家");
		assertTrue(list instanceof SapeBoothOfSearchModule);
		final ListView rows = BoothsTest.listView(list);
		waitFor(() -> rows.getCount() > 0);
		assertEquals("[萨佩定制工作室, 阿美旗袍坊]", BoothsTest.boothNames(rows).toString());
		pause();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		final UIViewAcitivity booth = next((android.app.Activity) list.getContext());
		waitFor(() -> texts(booth.getModuleLayout()).contains("手工西装定制"));
		return booth;
	}

	@Test
	public void nearBoothsOpenTheBoothPageWithItsServicesAndAProductOpensByItsKind() throws Exception {
		UIViewAcitivity booth = openBooth();
		assertTrue(booth.getModuleLayout() instanceof SapeBoothDetailsModule);
		List<String> shown = texts(booth.getModuleLayout());
		assertTrue(shown.toString(), shown.containsAll(List.of("萨佩定制工作室", "2张图片", "西湖区;上城区", "预约量体", "¥1000.0")));
		// the booking is the header's entry, not a row
		assertEquals(2, ((SapeBoothDetailsModule) booth.getModuleLayout()).productAdapter.getCount());

		ListView rows = BoothsTest.listView(booth.getModuleLayout());
		pause();
		View row = (View) HomeScreensTest.find(booth.getModuleLayout(), "手工西装定制").getParent();
		rows.performItemClick(row, rows.getPositionForView(row), 0);
		assertTrue(next(booth).getModuleLayout() instanceof DressCustomModule);

		LoginTest.tap(booth.getModuleLayout(), "sape_booth_appoint_product_layout");
		assertTrue(next(booth).getModuleLayout() instanceof SapeAppointmentModule);
		LoginTest.tap(booth.getModuleLayout(), "sape_booth_details_ratelayout");
		assertTrue(next(booth).getModuleLayout() instanceof RateWithImageModule);
	}

	/** The user's orders, logged in on the "我的订单" tab. */
	SpotliveModule myOrders(String key, String phone, String password) throws Exception {
		final SpotliveModule list = LoginTest.openTab(this, key, "我的订单");
		assertTrue(list instanceof SapeOrderListModule);
		LoginTest.login(list, phone, password);
		waitFor(() -> BoothsTest.listView(list).getCount() == 2);
		return list;
	}

	SpotliveModule details(SpotliveModule list, String number) throws Exception {
		final SpotliveModule details = OrderListTest.tapRow(list, number).get().getModuleLayout();
		assertTrue(details instanceof SapeOrderDetailsModule);
		waitFor(() -> details.currentLayout.getVisibility() == View.VISIBLE);
		return details;
	}

	@Test
	public void myOrdersShowTheirStatesAndAPaidBookingIsConfirmedDoneThenRated() throws Exception {
		SpotliveModule list = myOrders(SAPE, "13300000001", "sape123");
		JSONObject custom = server.orders(SAPE).get(0), booking = server.orders(SAPE).get(1);
		waitFor(() -> texts(list).containsAll(List.of(custom.getString("invoiceNumber"), "¥1000.00", "已预付",
				booking.getString("invoiceNumber"), "¥50.00", "待付款")));

		SpotliveModule unpaid = details(list, booking.getString("invoiceNumber"));
		assertTrue(texts(unpaid).toString(), texts(unpaid).containsAll(List.of("待付款", "去支付", "预约时间\t:\t2026-01-10 10:00", "服务名称\t:\t上门量体")));
		// the app pays the booking's own number, for its total; Alipay's stand-in answers unpaid
		LoginTest.tap(unpaid, "subsidy_order_details_ok");
		assertEquals(booking.getString("orderSerialNumber"), Fiap.lastOrderNumber);
		assertEquals(50, Fiap.lastAmount, 0);

		// paid (Alipay's notice is not sent by the stand-in: the test records it)
		booking.put("paymentStatus", 220);
		final SpotliveModule paid = details(list, booking.getString("invoiceNumber"));
		waitFor(() -> texts(paid).containsAll(List.of("已支付", "确认完成")));
		LoginTest.tap(paid, "subsidy_order_details_ok");
		waitFor(() -> texts(paid).contains("已完成"));
		assertEquals(14, booking.getIntValue("shippingStatus"));
		assertEquals(30, booking.getIntValue("serviceStatus"));
		assertTrue(texts(paid).contains("去评价"));
		LoginTest.tap(paid, "subsidy_order_details_rate");
		assertTrue(next((android.app.Activity) paid.getContext()).getModuleLayout() instanceof RateWithImageModule);
	}

	@Test
	public void aCustomOrderShowsItsDepositBalanceAndMeasurementsAndPaysTheBalanceByItsOwnNumber() throws Exception {
		SpotliveModule list = myOrders(SAPE, "13300000001", "sape123");
		JSONObject custom = server.orders(SAPE).get(0);
		final SpotliveModule details = details(list, custom.getString("invoiceNumber"));
		List<String> shown = texts(details);
		assertTrue(shown.toString(), shown.containsAll(List.of("已预付", "已预付:", "¥500.00", "剩余尾款:", "备注信息\t:\t深蓝色",
				"量体数据\t:\t身高:175cm\t胸围:96cm\t", "服务名称\t:\t手工西装定制", "萨佩定制工作室", "0571-85550001")));
		// the balance is due once the clothes are made
		assertTrue(!shown.contains("支付尾款"));
		custom.put("shippingStatus", 11);
		final SpotliveModule made = details(list, custom.getString("invoiceNumber"));
		waitFor(() -> texts(made).containsAll(List.of("制作完成", "支付尾款")));
		Fiap.nextAnswer = Fiap.success;
		LoginTest.tap(made, "subsidy_order_details_ok");
		waitFor(() -> Fiap.lastOrderNumber != null);
		String second = custom.getJSONArray("downPayments").getJSONObject(1).getString("number");
		assertEquals(second, Fiap.lastOrderNumber);
		assertEquals(500, Fiap.lastAmount, 0);
		waitFor(() -> texts(made).contains("已完成") || custom.getIntValue("shippingStatus") == 14);
	}
}
