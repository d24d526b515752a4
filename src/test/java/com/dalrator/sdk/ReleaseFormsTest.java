/*
 * Fills the buyer app's and the booth app's release forms the way a user would, then reads the
 * result back from the test server. The private helpers tap action sheets, two-list pickers, point
 * and time screens, and the camera and crop screens. Every screen started for a result goes
 * through run, which takes the next started screen, builds it, applies the given steps, checks
 * that it finished and hands its result back to the app. Screens therefore have to be handled in
 * the order the app started them. Uploaded pictures are checked byte for byte against the cropped
 * file.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseBoothModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.suyun.ChoosTimeActivity;
import com.dalrator.sdk.ui.stage.camera.DalratorCamera;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.lazyboss.LazyBossChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class ReleaseFormsTest extends AppTestBase {

	/**
	 * The buyer app's key; ModifyOrderTest reuses it to open the buyer's order tab.
	 */
	static final String BUYER = "LANZHUANGGUI_SECRET_KEY";
	static final String BOOTHS = "LANZHUANGGUI_BOOTH_SECRET_KEY";

	@Test
	public void aProductReleasedOnTheBuyerAppIsStoredAndListedWithItsVariantsAndPicture() throws Exception {
		SpotliveModule form = LoginTest.openTab(this, BUYER, "发布商品");
		assertTrue(form instanceof LazyBossReleaseProductModule);
		LoginTest.login(form, "13400000001", "lin123");
		Activity app = (Activity) form.getContext();

		LoginTest.type(form, "lb_release_good_name_value", "海南香蕉");
		LoginTest.type(form, "lb_release_good_price", "6.5");
		// The value typed here is the one the server returns below as the product's brand.
		LoginTest.type(form, "lb_release_good_old_price", "红富士");
		LoginTest.type(form, "lb_release_good_num", "200");
		LoginTest.tap(form, "lb_release_good_danwei");
		choose("斤");
		LoginTest.tap(form, "lb_release_good_kind");
		// Picks the first item of the first list and the second of the next, giving the category
		// the server later names "水果|香蕉".
		run(app, LazyBossChooseKindActivity.class, s -> pick(s, 0, 1));
		LoginTest.type(form, "lb_release_dabao_num", "10");
		LoginTest.type(form, "lb_release_dabaojia", "60");
		LoginTest.type(form, "lb_release_total_kucun", "20");
		LoginTest.type(form, "lb_release_good_desc", "当季新果");
		Intent cropped = addPhoto(form, "lb_release_good_imgs");

		LoginTest.tap(form, "lb_release_good_post");
		assertEquals("发布成功", LoginTest.dialogMessage());
		// the form syncs the product it edits 10 s after a success; a new release has none
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		// The booth's filtered list holds exactly one entry, the product just released.
		JSONArray listed = options(BUYER, "{\"operation\": 7, \"filter\": \"boothIds=[9501]\"}");
		assertEquals(1, listed.size());
		JSONObject p = listed.getJSONObject(0);
		assertEquals("海南香蕉", p.getString("name"));
		assertEquals(6.5, p.getDoubleValue("sellPrice"), 0);
		assertEquals("红富士", p.getString("brand"));
		JSONObject inventory = p.getJSONObject("inventory");
		assertEquals(200, inventory.getJSONObject("defaultInventory").getIntValue("quantity"));
		assertEquals("斤", inventory.getJSONObject("defaultInventory").getString("quantityUnit"));
		JSONArray categories = JSON.parseObject(ask(BUYER, "/zapp/isupdate", "{\"operation\": 5, \"filter\": \"boothIds=[9501]\"}"))
				.getJSONArray("option9");
		assertEquals("水果|香蕉", categories.getJSONObject(0).getString("name"));
		assertEquals(categories.getJSONObject(0).getString("id"), p.getString("categoryId"));
		// Two variants: the first holds the price of 6.5 and the stock of 200, the second the pack
		// of 10 typed at 60, labelled with the chosen unit as "整件(10斤)", and the stock of 20.
		JSONArray variants = inventory.getJSONArray("attributesList");
		assertEquals(2, variants.size());
		assertEquals(49, variants.getJSONObject(0).getIntValue("attrSetId"));
		assertEquals("6.5", variants.getJSONObject(0).getJSONArray("attributeList").getJSONObject(0).getString("value"));
		assertEquals(200, variants.getJSONObject(0).getIntValue("quantity"));
		assertEquals(50, variants.getJSONObject(1).getIntValue("attrSetId"));
		assertEquals("60", variants.getJSONObject(1).getJSONArray("attributeList").getJSONObject(0).getString("value"));
		assertEquals("整件(10斤)", variants.getJSONObject(1).getJSONArray("attributeList").getJSONObject(1).getString("value"));
		assertEquals(20, variants.getJSONObject(1).getIntValue("quantity"));
		// its one picture is the cropped photo
		assertEquals(1, p.getJSONArray("images").size());
		// The crop screen's result names the file it wrote, and its bytes must equal the image the
		// server serves for the product.
		byte[] picture = Files.readAllBytes(Path.of(cropped.getStringExtra(CropImageActivity.after_crop_image)));
		assertArrayEquals(picture, askBytes(BUYER, "/zapp/image?sid=" + p.getJSONArray("images").getString(0), null));
		// its kind is one of the buyer app's categories
		HomeScreensTest.find(app.getWindow().getDecorView(), "分类").performClick();
		UIViewAcitivity kind = LazyBossShopTest.openKind(((SpotliveTabBarRootActivity) app).getModuleLayout(), 1, "香蕉");
		waitFor(() -> texts(kind.getModuleLayout()).contains("海南香蕉"));
	}

	@Test
	public void theBoothAppDoesNotReleaseProducts() throws Exception {
		SpotliveModule orders = LoginTest.openTab(this, BOOTHS, "店铺订单");
		LoginTest.login(orders, "13300000001", "shop123");
		UIViewAcitivity app = (UIViewAcitivity) orders.getContext();
		pause();
		// The booth app keeps the release tab but shows a refusal dialog, and the booth's product
		// count stays at 2.
		HomeScreensTest.find(app.getWindow().getDecorView(), "发布商品").performClick();
		assertTrue(app.getModuleLayout() instanceof LazyBossReleaseProductModule);
		assertEquals("暂不开放手机添加商品的功能", LoginTest.dialogMessage());
		String products = "{\"operation\": 7, \"filter\": \"boothIds=[9001]\"}";
		assertEquals(2, options(BOOTHS, products).size());
	}

	@Test
	public void theOwnerChangesTheBoothOnTheBoothApp() throws Exception {
		SpotliveModule form = LoginTest.openTab(this, BOOTHS, "店铺资料");
		assertTrue(form instanceof LazyBossReleaseBoothModule);
		LoginTest.login(form, "13300000001", "shop123");
		waitFor(() -> texts(form).contains("懒掌柜便利店"));
		assertTrue(texts(form).containsAll(List.of("0571-87770001", "陈老板", "杭州", "西湖区古墩路66号")));

		LoginTest.type(form, "lb_release_booth_name_value", "懒掌柜超市");
		LoginTest.type(form, "lb_release_booth_phone_value", "0571-87770009");
		LoginTest.tap(form, "lb_release_booth_area_value");
		// Picking the second item of each list gives the city the server reports below as
		// "浙江省宁波市".
		run((Activity) form.getContext(), Wlsj_ChooseCityActivity.class, s -> pick(s, 1, 1));
		LoginTest.type(form, "lb_release_booth_address_value", "浙江省宁波市海曙区中山西路1号");
		Intent cropped = addPhoto(form, "lb_release_booth_imgs");
		LoginTest.tap(form, "lb_release_booth_post");
		assertEquals("提交成功", LoginTest.dialogMessage());

		// Reads the owner's booth 9001 back from the server after the submit.
		JSONObject booth = options(BOOTHS, "{\"operation\": 4, \"trim\": 1, \"parentId\": 9001}").getJSONObject(0);
		byte[] picture = Files.readAllBytes(Path.of(cropped.getStringExtra(CropImageActivity.after_crop_image)));
		assertArrayEquals(picture, askBytes(BOOTHS, "/zapp/image?sid=" + booth.getJSONArray("images").getString(0), null));
		assertEquals("懒掌柜超市", booth.getString("name"));
		JSONObject address = booth.getJSONArray("addresses").getJSONObject(0);
		assertEquals("0571-87770009", address.getString("contactTelephone"));
		assertEquals("浙江省宁波市", address.getString("city"));
		assertEquals("浙江省宁波市海曙区中山西路1号", address.getString("streetAddress"));
		assertEquals("陈老板", address.getString("firstname"));
		assertEquals(30.3, address.getDoubleValue("latitude"), 1e-9);

		// the buyer app finds the changed booth with its products
		SpotliveModule brands = LoginTest.openTab(this, BUYER, "品牌");
		// The buyer app lists the booth under its new name, and its page shows the booth's two
		// products.
		SpotliveModule page = OrderListTest.tapRow(brands, "懒掌柜超市").get().getModuleLayout();
		waitFor(() -> LazyBossShopTest.products(BoothsTest.listView(page)).equals(List.of("矿泉水 550ml", "柠檬茶")));
	}

	@Test
	public void aUserWithoutABoothIsSentToCustomerService() throws Exception {
		SpotliveModule form = LoginTest.openTab(this, BOOTHS, "店铺资料");
		LoginTest.login(form, "13300000002", "buy123");
		// An account with no booth gets the customer service message instead of the form, and the
		// booth count stays at 4.
		assertEquals("请您联系客服关联商家!", LoginTest.dialogMessage());
		// none made: the shop's four
		assertEquals(4, options(BOOTHS, "{\"operation\": 4}").size());
	}

	/** Picks a choice of the action sheet shown last, as a user taps it (a progress dialog of a late load may come after it). */
	static void choose(String title) throws Exception {
		// Waits for a showing sheet, then clicks the item whose text equals the title; indexOf
		// gives -1 when no item matches.
		waitFor(() -> sheet() != null);
		AlertDialog sheet = sheet();
		pause();
		shadowOf(sheet).clickOnItem(Arrays.asList(shadowOf(sheet).getItems()).indexOf(title));
	}

	/**
	 * Scans the shown dialogs from the newest back and returns the first AlertDialog still
	 * showing, or null when none is.
	 */
	private static AlertDialog sheet() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing())
				return (AlertDialog) shown.get(i);
		return null;
	}

	/** Taps a province, then a city (or kind), on a screen of the two lists. */
	static void pick(Activity screen, int province, int city) {
		pause();
		((ListView) screen.findViewById(A.Y("R.id.wlsj_choose_province"))).performItemClick(null, province, 0);
		pause();
		((ListView) screen.findViewById(A.Y("R.id.wlsj_choose_city"))).performItemClick(null, city, 0);
	}

	/** Taps the "确定" of a stand-in screen, as a user does. */
	static void confirm(Activity screen) {
		pause();
		HomeScreensTest.find(screen.getWindow().getDecorView(), "确定").performClick();
	}

	/** Types the point in the point screen the app started for a result, and confirms it. */
	static void choosePoint(Activity app, String latitude, String longitude) {
		run(app, MMChooseLocationActivity.class, s -> {
			// Fills the two fields by their labels, then confirms.
			LoginTest.typeIn(s, "纬度", latitude);
			LoginTest.typeIn(s, "经度", longitude);
			confirm(s);
		});
	}

	/** Sets the time screen the app started for a result to the date (its month from 0) and time, and confirms it. */
	static void chooseTime(Activity app, int year, int month, int day, int hour, int minute) {
		run(app, ChoosTimeActivity.class, s -> {
			// The month is zero-based because DatePicker.updateDate takes it that way.
			BoothsTest.first(s.getWindow().getDecorView(), DatePicker.class).updateDate(year, month, day);
			TimePicker time = BoothsTest.first(s.getWindow().getDecorView(), TimePicker.class);
			time.setHour(hour);
			time.setMinute(minute);
			confirm(s);
		});
	}

	/** Takes a photo with the camera stand-in from the sheet the form shows, and crops it. */
	static Intent takePhoto(Activity app) throws Exception {
		choose("拍照");
		pause();
		// The camera screen gets no steps, so run requires it to have finished by itself after
		// setup.
		run(app, DalratorCamera.class, null);
		// The crop screen is confirmed like the others; its result intent is returned so callers
		// can read the cropped file's path.
		return run(app, CropImageActivity.class, ReleaseFormsTest::confirm);
	}

	/** Taps the add cell (the first) of a form's picture grid and takes a photo there. */
	static Intent addPhoto(View form, String grid) throws Exception {
		pause();
		((GridView) form.findViewById(A.Y("R.id." + grid))).performItemClick(null, 0, 0);
		return takePhoto((Activity) form.getContext());
	}

	/** The screen the app started last for a result, used by the given steps, its result handed back. */
	static <T extends Activity> Intent run(Activity app, Class<T> screen, Consumer<T> steps) {
		// Takes the next screen started for a result from the app's queue, so each call consumes
		// one start, and the class name must match the expected screen.
		ShadowActivity.IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		// setup() creates, starts and resumes the screen with the app's own intent.
		T s = Robolectric.buildActivity(screen, started.intent).setup().get();
		if (steps != null)
			steps.accept(s);
		assertTrue(s.isFinishing());
		// Delivers the screen's result code and intent to the app as its activity result, which
		// lets the form read the choice.
		shadowOf(app).receiveResult(started.intent, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		return shadowOf(s).getResultIntent();
	}

}
