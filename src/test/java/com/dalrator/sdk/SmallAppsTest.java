/*
 * Robolectric tests of several small apps, each picked by an app key constant and run against the
 * test server. A test opens a tab, logs in, fills form fields found by their view id names and
 * submits. It then checks the dialog or toast text and what the server stores or returns: orders,
 * applications, catalog queries or ratings. Several tests submit a failing form first and dismiss
 * its dialog, so the next dialogMessage call reads a new dialog. chuchengBooth opens the buyer
 * app's first booth page. openCell and openCellController log in on the user tab and open a cell
 * of a home tab.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.alipay.Fiap;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.aizhecheng.LoveCityReleaseBoothModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengBoothAuditModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengBoothDetailsModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengReleaseProductModule;
import com.dalrator.sdk.ui.module.rate.RateWithImageModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminAppointmentModule;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminAppointmentNewModule;
import com.dalrator.sdk.ui.module.quanminmianfei.QuanminBoothsModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.MerchantsHtmlModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.SCGJServiceModule;
import com.dalrator.sdk.ui.module.shangchengguanjia.SCSHPayCostModule;
import com.dalrator.sdk.ui.module.zhongguochihuo.BusinessCardModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

public class SmallAppsTest extends AppTestBase {

	/**
	 * Each key opens tabs in its app and selects the tenant whose stored orders, applications or
	 * catalog the server calls read.
	 */
	static final String CHIHUO = "ZHONGGUOCHIHUO_SECRET_KEY";
	static final String GUANJIA = "SHANGCHENGGUANJIA_SECRET_KEY";
	static final String QUANMIN = "QUANMINMIANFEI_SECRET_KEY";
	static final String LOVECITY = "LOVETHECITY_BOOTH_SECRET_KEY";
	static final String CHUCHENG_BOOTH = "CHUCHENGZHUANGYUAN_BOOTH_SECRET_KEY";

	@Test
	public void aNewShopIsPublishedWithItsPictureAndFillsTheFormNextTime() throws Exception {
		SpotliveModule form = LoginTest.openTab(this, LOVECITY, "商家信息");
		assertTrue(form instanceof LoveCityReleaseBoothModule);
		LoginTest.login(form, "13200000001", "love123");
		Activity app = (Activity) form.getContext();
		// The Intent returned by addPhoto names the cropped file, whose bytes are later compared
		// with the picture the server serves.
		Intent cropped = ReleaseFormsTest.addPhoto(form, "lc_release_booth_imgs");
		LoginTest.type(form, "lc_release_booth_name_value", "爱城小吃");
		LoginTest.type(form, "lc_release_booth_phone_value", "0571-86660002");
		LoginTest.type(form, "lc_release_booth_contact_value", "吴老板");
		LoginTest.tap(form, "lc_release_booth_area_value");
		ReleaseFormsTest.run(app, Wlsj_ChooseCityActivity.class, s -> ReleaseFormsTest.pick(s, 1, 1));
		// Submitting before a business area is chosen is refused with a prompt for it. The dialog
		// is dismissed so the next message read is from the second submit.
		LoginTest.tap(form, "lc_release_booth_post");
		assertEquals("请选择归属商圈", LoginTest.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		LoginTest.tap(form, "lc_release_booth_shangquan_value");
		ReleaseFormsTest.run(app, LazyBossChooseKindActivity.class, s -> ReleaseFormsTest.pick(s, 0, 1));
		LoginTest.tap(form, "lc_release_booth_type_value");
		ReleaseFormsTest.run(app, LazyBossChooseKindActivity.class, s -> ReleaseFormsTest.pick(s, 4, 1));
		LoginTest.type(form, "lc_release_booth_address_value", "西湖区文三路8号");
		LoginTest.tap(form, "lc_release_booth_point_value");
		ReleaseFormsTest.choosePoint(app, "30.28", "120.12");
		LoginTest.tap(form, "lc_release_booth_post");
		assertEquals("提交成功", LoginTest.dialogMessage());

		// Catalog operation 4, filtered by the shop name, reads the published booth back; its
		// label, keywords, address and point come from the choices and fields above.
		JSONObject booth = options(LOVECITY, "{\"operation\": 4, \"filter\": \"爱城小吃\"}").getJSONObject(0);
		assertEquals("西湖区黄龙", booth.getString("lable"));
		assertEquals("日用百货|纸品", booth.getString("metaKeywords"));
		JSONObject address = booth.getJSONArray("addresses").getJSONObject(0);
		assertEquals("吴老板", address.getString("firstname"));
		assertEquals("西湖区文三路8号", address.getString("streetAddress"));
		assertEquals(30.28, address.getDoubleValue("latitude"), 1e-9);
		// The uploaded picture must equal the cropped file byte for byte, fetched by the booth's
		// first image id.
		byte[] picture = Files.readAllBytes(Path.of(cropped.getStringExtra(CropImageActivity.after_crop_image)));
		assertArrayEquals(picture, askBytes(LOVECITY, "/zapp/image?sid=" + booth.getJSONArray("images").getString(0), null));

		// Opening the tab again fills the form from the saved booth, with the point shown as
		// latitude and longitude joined by a comma.
		SpotliveModule again = LoginTest.openTab(this, LOVECITY, "商家信息");
		waitFor(() -> texts(again).contains("爱城小吃"));
		assertTrue(texts(again).containsAll(List.of("0571-86660002", "吴老板", "西湖区黄龙", "日用百货|纸品", "30.28,120.12")));
	}

	@Test
	public void aBoothApplicationNeedsBothPapersAndIsFiledOnce() throws Exception {
		SpotliveModule user = LoginTest.openTab(this, CHUCHENG_BOOTH, "我的");
		LoginTest.login(user, "13100000002", "cc123");
		Activity app = (Activity) user.getContext();
		HomeScreensTest.tapText(app.getWindow().getDecorView(), "商家认证");
		SpotliveModule form = ((SpotliveTabBarRootActivity) app).getModuleLayout();
		assertTrue(form instanceof ChuchengBoothAuditModule);
		GridView papers = (GridView) form.findViewById(A.Y("R.id.chucheng_audit_gridview"));
		pause();
		// Choosing the first grid cell and taking a photo fills only the first paper. A submit
		// with one paper is refused and files nothing.
		papers.performItemClick(null, 0, 0);
		ReleaseFormsTest.takePhoto(app);
		LoginTest.tap(form, "chucheng_audit_submit");
		assertEquals("请上传相应证件图片", LoginTest.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(server.applications(CHUCHENG_BOOTH).isEmpty());

		// With the second paper the submit succeeds and files a single application holding both
		// images.
		papers.performItemClick(null, 1, 0);
		ReleaseFormsTest.takePhoto(app);
		LoginTest.tap(form, "chucheng_audit_submit");
		assertEquals("资料上传成功，请等待审核结果", LoginTest.dialogMessage());
		List<JSONObject> filed = server.applications(CHUCHENG_BOOTH);
		assertEquals(1, filed.size());
		assertEquals(2, filed.get(0).getJSONArray("images").size());

		// A second submit by the same user is refused as already filed, and the application count
		// stays at 1.
		LoginTest.tap(form, "chucheng_audit_submit");
		waitFor(() -> LoginTest.dialogMessage().startsWith("您的注册信息已经在平台提交过"));
		assertEquals(1, server.applications(CHUCHENG_BOOTH).size());
	}

	/** The buyer app's booth page of its first booth. */
	UIViewAcitivity chuchengBooth() throws Exception {
		BoothsTest.placeDevice();
		// This is the buyer app's key, not CHUCHENG_BOOTH, so the booth page is checked as buyers
		// see it.
		SpotliveModule list = LoginTest.openTab(this, "CHUCHENGZHUANGYUAN_SECRET_KEY", "商家");
		ListView rows = BoothsTest.listView(list);
		waitFor(() -> rows.getCount() > 0);
		pause();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// next gives the screen the row click started, which must hold the booth details module.
		UIViewAcitivity screen = next((Activity) list.getContext());
		assertTrue(screen.getModuleLayout() instanceof ChuchengBoothDetailsModule);
		return screen;
	}

	@Test
	public void aChuchengBoothRowOpensTheMerchantPageWithItsProducts() throws Exception {
		UIViewAcitivity screen = chuchengBooth();
		SpotliveModule page = screen.getModuleLayout();
		ListView products = BoothsTest.listView(page);
		// getCount includes the list's header views, so subtracting them leaves the booth's two
		// products.
		waitFor(() -> products.getCount() - products.getHeaderViewsCount() == 2 && texts(page).contains("有机青菜"));
		assertTrue(texts(page).toString(), texts(page).containsAll(List.of("楚城庄园农家乐", "2", "农家菜、采摘、垂钓", "荆州区楚城庄园1号", "0716-8880001")));

		LoginTest.tap(page, "lb_booth_details_address_main");
		// the point goes to the AMap app's navigation, which this device lacks
		assertEquals("移动设备上未安装高德地图或高德地图版本较旧", ShadowToast.getTextOfLatestToast());
		// The phone row opens a dialog holding the booth's number; it is dismissed before the
		// rating screen is opened.
		LoginTest.tap(page, "lb_booth_details_phone_main");
		assertTrue(LoginTest.dialogMessage().contains("0716-8880001"));
		ShadowDialog.getLatestDialog().dismiss();
		LoginTest.tap(page, "lb_booth_details_info_layout");
		SpotliveModule rate = next(screen).getModuleLayout();
		assertTrue(rate instanceof RateWithImageModule);
		// four stars are the booth's score the next time its page opens
		LoginTest.login(rate, "13100000003", "cc123");
		((RatingBar) rate.findViewById(A.Y("R.id.rate_stars"))).setRating(4);
		// A rating of 4 by this user, which the wait shows is the booth's only stored rating,
		// makes the reopened page show 4.0分: the average with one decimal.
		LoginTest.tap(rate, "rate_submit");
		waitFor(() -> server.forum().ratings("CHUCHENGZHUANGYUAN_SECRET_KEY", "booth", "9901").size() == 1);
		SpotliveModule again = chuchengBooth().getModuleLayout();
		waitFor(() -> texts(again).contains("4.0分"));
	}

	@Test
	public void aProductIsPublishedInTheOwnersBooth() throws Exception {
		SpotliveModule form = LoginTest.openTab(this, CHUCHENG_BOOTH, "发布商品");
		assertTrue(form instanceof ChuchengReleaseProductModule);
		LoginTest.login(form, "13100000001", "cc123");
		Activity app = (Activity) form.getContext();
		LoginTest.type(form, "lb_release_good_name_value", "荆州鱼糕");
		LoginTest.type(form, "lb_release_good_price", "38.5");
		// The text typed into the old-price field is what the server stores as the product's
		// brand.
		LoginTest.type(form, "lb_release_good_old_price", "楚城");
		LoginTest.tap(form, "lb_release_good_kind");
		ReleaseFormsTest.choose("中端");
		LoginTest.type(form, "lb_release_good_desc", "手工鱼糕，一斤装");
		// Submitting without stock is refused with a prompt for it. The stock and a picture are
		// added before the second submit.
		LoginTest.tap(form, "lb_release_good_post");
		assertEquals("请输入库存", LoginTest.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		LoginTest.type(form, "lb_release_good_num", "80");
		ReleaseFormsTest.addPhoto(form, "lb_release_good_imgs");
		LoginTest.tap(form, "lb_release_good_post");
		assertEquals("发布成功", LoginTest.dialogMessage());
		// Moves the main looper's clock ten seconds on, so any work the success posted with a
		// delay has run before the catalog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		// Catalog operation 7, filtered by the name, finds the one published product.
		JSONArray listed = options(CHUCHENG_BOOTH, "{\"operation\": 7, \"filter\": \"荆州鱼糕\"}");
		assertEquals(1, listed.size());
		JSONObject p = listed.getJSONObject(0);
		// 9901 is the owner's booth, the same booth the rating test reads, so the buyer's page of
		// it lists the new product after its two seeded ones.
		assertEquals("9901", p.getString("boothId"));
		assertEquals(38.5, p.getDoubleValue("sellPrice"), 0);
		assertEquals("楚城", p.getString("brand"));
		assertEquals(80, p.getJSONObject("inventory").getJSONObject("defaultInventory").getIntValue("quantity"));
		assertEquals(1, p.getJSONArray("images").size());

		// the buyer app's page of the booth lists it
		SpotliveModule page = chuchengBooth().getModuleLayout();
		waitFor(() -> LazyBossShopTest.products(BoothsTest.listView(page)).equals(List.of("有机青菜", "土鸡蛋", "荆州鱼糕")));
	}

	@Test
	public void aUserWithoutABoothIsToldToPublishOneFirst() throws Exception {
		SpotliveModule form = LoginTest.openTab(this, CHUCHENG_BOOTH, "发布商品");
		// This user has no booth, so publishing a product is refused right after login.
		LoginTest.submitLogin(form, "13100000003", "cc123");
		assertEquals("请先发布商家", LoginTest.dialogMessage());
	}

	@Test
	public void onTheChuchengBoothAppOnlyAMemberEditsTheShop() throws Exception {
		SpotliveModule form = LoginTest.openTab(this, CHUCHENG_BOOTH, "商家信息");
		// This user is not yet a member of an approved booth, so editing the shop is refused right
		// after login.
		LoginTest.submitLogin(form, "13100000002", "cc123");
		assertEquals("请您先提交商家信息认证,等待审核通过", LoginTest.dialogMessage());
	}

	@Test
	public void aFreeServiceIsBookedWithAPlateThatIsChecked() throws Exception {
		SpotliveModule form = LoginTest.openTab(this, QUANMIN, "免费洗车");
		assertTrue(form instanceof QuanminAppointmentModule);
		LoginTest.login(form, "13600000001", "qm123");
		LoginTest.type(form, "quanmin_appoint_name_value", "赵师傅");
		// With only the name filled, the missing phone is reported first, before the plate is
		// looked at.
		LoginTest.tap(form, "quanmin_appoint_submit_soon");
		assertEquals("请输入电话", LoginTest.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		LoginTest.type(form, "quanmin_appoint_phone_value", "13600000001");
		LoginTest.type(form, "quanmin_appoint_carnumber_value", "A12345");
		LoginTest.tap(form, "quanmin_appoint_submit_soon");
		// A plate without the leading province character is refused, and no order is stored while
		// any check fails.
		assertEquals("请输入正确的车牌号", LoginTest.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		assertTrue(server.orders(QUANMIN).isEmpty());

		// A province character followed by a letter and digits passes, even with the letter in
		// lower case.
		LoginTest.type(form, "quanmin_appoint_carnumber_value", "浙a12345");
		LoginTest.tap(form, "quanmin_appoint_submit_soon");
		assertEquals("预约成功", LoginTest.dialogMessage());
		JSONObject order = server.orders(QUANMIN).get(0);
		// A plate booking stores payment mode 1, where the new-car booking below stores 0. The
		// fields go into the options JSON text under their Chinese labels.
		assertEquals(1, order.getIntValue("paymentMode"));
		assertEquals(97011, order.getJSONArray("products").getJSONObject(0).getJSONObject("productOrder").getIntValue("pid"));
		JSONObject options = JSON.parseObject(order.getString("options"));
		assertEquals("赵师傅", options.getString("姓名"));
		assertEquals("13600000001", options.getString("电话"));
		assertEquals("浙a12345", options.getString("车牌号"));
	}

	@Test
	public void aNewCarWithoutAPlateIsBookedAsACashOrder() throws Exception {
		SpotliveModule booking = LoginTest.openTab(this, QUANMIN, "免费洗车");
		LoginTest.login(booking, "13600000001", "qm123");
		// The new-car button opens a second form on its own screen.
		LoginTest.tap(booking, "quanmin_appoint_submit_newcar");
		UIViewAcitivity screen = next((Activity) booking.getContext());
		SpotliveModule form = screen.getModuleLayout();
		assertTrue(form instanceof QuanminAppointmentNewModule);
		LoginTest.type(form, "quanmin_appoint_new_name_value", "赵师傅");
		LoginTest.type(form, "quanmin_appoint_new_phone_value", "13600000001");
		LoginTest.type(form, "quanmin_appoint_new_date_value", "2026-01-10");
		LoginTest.type(form, "quanmin_appoint_new_engine_value", "E1234567");
		LoginTest.tap(form, "quanmin_appoint_new_submit_soon");
		// The chassis field is left empty and is checked for 17 characters; the value typed next
		// has exactly 17.
		assertEquals("请填写17位车架号", LoginTest.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();
		LoginTest.type(form, "quanmin_appoint_new_chejia_value", "LSVAM4187C2184847");
		LoginTest.type(form, "quanmin_appoint_new_type_value", "大众朗逸");
		LoginTest.tap(form, "quanmin_appoint_new_submit_soon");
		assertEquals("预约成功", LoginTest.dialogMessage());
		JSONObject order = server.orders(QUANMIN).get(0);
		assertEquals(0, order.getIntValue("paymentMode"));
		JSONObject options = JSON.parseObject(order.getString("options"));
		assertEquals("LSVAM4187C2184847", options.getString("车架号"));
		assertEquals("E1234567", options.getString("发动机号"));
		assertEquals("2026-01-10", options.getString("注册日期"));
		assertEquals("大众朗逸", options.getString("品牌型号"));
	}

	@Test
	public void theNearBoothsOfTheItemsKeywordsArePagedAndARowOpensTheBoothPage() throws Exception {
		BoothsTest.placeDevice();
		SpotliveModule list = LoginTest.openTab(this, QUANMIN, "附近洗车");
		assertTrue(list instanceof QuanminBoothsModule);
		ListView rows = BoothsTest.listView(list);
		// The first page holds these five booths in this order. loadMore brings the count to six,
		// and a refresh drops it back to five.
		waitFor(() -> rows.getCount() == 5);
		assertEquals("[西湖洗车行, 曙光路洗车, 北山洗车店, 黄龙洗车中心, 文三路洗车]", BoothsTest.boothNames(rows).toString());
		ItemListsTest.loadMore(list, rows, 6);
		assertEquals("古荡洗车坊", BoothsTest.boothNames(rows).get(5));
		ItemListsTest.refresh(list, rows, 5);

		pause();
		// Row 1 is the second booth, so its page must show that booth's name.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		UIViewAcitivity booth = next((Activity) list.getContext());
		assertTrue(booth.getModuleLayout() instanceof QiPeiMerchantModule);
		waitFor(() -> texts(booth.getModuleLayout()).contains("曙光路洗车"));
	}

	/** Logs in on the user tab, then opens a cell of the home tab. */
	static UIViewAcitivity openCell(AppTestBase test, String key, String phone, String password, String home, String cell) throws Exception {
		// Unwraps the controller for callers that need only the screen.
		return openCellController(test, key, phone, password, home, cell).get();
	}

	static ActivityController<UIViewAcitivity> openCellController(AppTestBase test, String key, String phone, String password, String home,
			String cell) throws Exception {
		SpotliveModule user = LoginTest.openTab(test, key, "我的");
		// A null phone skips the login, as in the property fee test, which logs in on the opened
		// module instead.
		if (phone != null)
			LoginTest.login(user, phone, password);
		Activity app = (Activity) user.getContext();
		HomeScreensTest.tapText(app.getWindow().getDecorView(), home);
		// The cell is looked up only once the home tab has shown it.
		waitFor(() -> HomeScreensTest.find(app.getWindow().getDecorView(), cell) != null);
		return HomeScreensTest.tapCellController(app, cell);
	}

	@Test
	public void aHomeServiceIsOrderedWithItsTimeAddressTypeAndNeeds() throws Exception {
		ActivityController<UIViewAcitivity> screen = openCellController(this, GUANJIA, "13500000001", "scgj123", "管家首页", "家政服务");
		SpotliveModule form = screen.get().getModuleLayout();
		assertTrue(form instanceof SCGJServiceModule);
		// Submitting with nothing filled in is refused for the missing time first.
		LoginTest.tap(form, "shangcheng_s_submit");
		assertEquals("请选择预约时间", LoginTest.dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		LoginTest.tap(form, "shangcheng_s_time_value");
		// The month argument 0 shows as 01 in the field, so months count from 0 as in Calendar;
		// hour 9 and minute 30 show as 09:30.
		ReleaseFormsTest.chooseTime(screen.get(), 2026, 0, 20, 9, 30);
		assertTrue(texts(form).contains("2026-01-20 09:30"));
		// no address is saved yet: the address form opens
		LoginTest.tap(form, "shangcheng_s_address_value");
		// The service screen is paused while the address form is in front and resumed once it is
		// filled, as on returning to it. It then shows the address as name, phone and street
		// joined by commas.
		screen.pause();
		UIViewAcitivity edit = next(screen.get());
		OrderConfirmTest.fill(edit.getModuleLayout(), "王先生", "13500000001", "滨江区江南花园3幢2单元501");
		screen.resume();
		assertTrue(texts(form).contains("王先生,13500000001,滨江区江南花园3幢2单元501"));
		LoginTest.tap(form, "shangcheng_s_type_value");
		ReleaseFormsTest.choose("搬家");
		LoginTest.type(form, "shangcheng_s_need_context", "周末上午");
		LoginTest.tap(form, "shangcheng_s_submit");

		// A successful order closes the service screen, and the toast joins the order's number and
		// its price ¥50.00.
		waitFor(() -> screen.get().isFinishing());
		JSONObject order = server.orders(GUANJIA).get(0);
		assertEquals("下单成功 " + order.getString("orderSerialNumber") + " ¥50.00", ShadowToast.getTextOfLatestToast());
		// Cash payment (mode 0), with the chosen time, type and needs stored in the options text
		// under their labels.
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
		// The page is ready once a WebView exists and has been given HTML through
		// loadDataWithBaseURL, which its shadow records.
		waitFor(() -> BoothsTest.first(page, WebView.class) != null
				&& shadowOf(BoothsTest.first(page, WebView.class)).getLastLoadDataWithBaseURL() != null);
		String shown = shadowOf(BoothsTest.first(page, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("<p>物业费已缴至2025年12月</p>"));
	}

	@Test
	public void aUserWithoutABoothHasNoPropertyPage() throws Exception {
		SpotliveModule page = openCell(this, GUANJIA, "13500000002", "scgj123", "管家首页", "物业查询").getModuleLayout();
		// A user without a booth gets a message instead, and no WebView is added to the page.
		assertEquals("暂无物业缴费信息", LoginTest.dialogMessage());
		assertEquals(null, BoothsTest.first(page, WebView.class));
	}

	@Test
	public void thePropertyFeeIsOrderedAndPaidByAlipay() throws Exception {
		// No login on the user tab here: the fee module is opened first and logged in on directly.
		SpotliveModule fee = openCell(this, GUANJIA, null, null, "管家首页", "物业缴费").getModuleLayout();
		assertTrue(fee instanceof SCSHPayCostModule);
		LoginTest.login(fee, "13500000001", "scgj123");
		// Once logged in, the module shows the fee amount and its item.
		waitFor(() -> texts(fee).contains("804.0元"));
		assertTrue(texts(fee).contains("3幢2单元501 2026年第一季度物业费"));
		HomeScreensTest.tapText(fee, "立即支付");
		// The wait ends once Fiap holds an order number. It must be the stored order's number, and
		// that order's total due is 804 with payment mode 1.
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
		// The card's HTML reaches its WebView through loadDataWithBaseURL and must hold the first
		// description item.
		waitFor(() -> shadowOf(BoothsTest.first(card, WebView.class)).getLastLoadDataWithBaseURL() != null);
		String shown = shadowOf(BoothsTest.first(card, WebView.class)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("百年老店，地道杭帮菜。"));
	}

	@Test
	public void theWordPageShowsEachRunOfTheDocumentOnALine() throws Exception {
		SpotliveModule page = LoginTest.openTab(this, CHIHUO, "会员须知");
		// Opening the page first shows the document's file name in a dialog.
		assertEquals("member_notice.docx", LoginTest.dialogMessage());
		List<String> shown = texts(page);
		// Each run of the document ends with a newline. A heading run and the sentence after it
		// fall on separate lines, while a run holding both stays on one line.
		assertTrue(shown.toString(), shown.contains("会员须知\n一、\n会员凭手机号登记。\n二、会员订餐享九折。\n"));
	}
}
