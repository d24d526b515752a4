/*
 * Robolectric UI tests that drive the app's nursery screens on the fake server kept by
 * AppTestBase. Each test opens the home screen through home(), taps a home cell with
 * HomeScreensTest, fills or taps views by their resource id names and waits with waitFor until the
 * screen reflects the server's answer. Results are checked both in the shown texts and on the
 * server itself, through server, options and ask. A tap that starts another screen is followed by
 * next(...), which returns the started screen, and every performItemClick here comes after a
 * pause(). The cart lives in the static ShoppingPeople.shoppingPeople, which two tests read after
 * buying.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.miaomu.MMFavoriteBoothModule;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.PayModule;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.business_sales.BusinessSaleModule;
import com.dalrator.sdk.ui.module.mmdj.CategoryProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJAuditModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJBoothListModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJCategoryProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJFavoriteLocalTool;
import com.dalrator.sdk.ui.module.mmdj.MMDJFavoriteProductModule;
import com.dalrator.sdk.ui.module.mmdj.MMDJMerchantsProductFavoriteModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMReleaseMerchantsModule;
import com.dalrator.sdk.ui.module.miaomu.MMSearchProductModule;
import com.dalrator.sdk.ui.module.miaomu.MMShowImageFragmentActivity;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseKindActivity;
import com.dalrator.sdk.ui.stage.miaomu.MMChooseLocationActivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_ChooseCityActivity;
import com.dalrator.sdk.ui.view.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MiaomuTest extends AppTestBase {

	/**
	 * Key passed to LoginTest.start and to every server call in this class, so the data a test
	 * seeds and the data the app shows belong to the same account.
	 */
	static final String MIAOMU = "MIAOMU_SECRET_KEY";

	/**
	 * Each call starts a fresh home screen; tests that open several cells keep the returned
	 * activity and tap all their cells on it.
	 */
	SpotliveTabBarRootActivity home() throws Exception {
		return LoginTest.start(this, MIAOMU, "搜索苗圃");
	}

	/** Opens the search cell, types the words and taps the row that shows the text. */
	UIViewAcitivity searchAndOpen(String cell, String words, String row) throws Exception {
		// Chains the two steps: tapping the home cell gives the search screen, which the static
		// overload then drives.
		return searchAndOpen(HomeScreensTest.tapCell(home(), cell), words, row);
	}

	/**
	 * Static so a test that already holds a search screen can reuse it, as
	 * productsFoundByTheTypedWordsOpenTheProductPage does after its own searches.
	 */
	static UIViewAcitivity searchAndOpen(UIViewAcitivity search, String words, final String row) throws Exception {
		LoginTest.type(search.getModuleLayout(), "search_edit_header_view", words);
		final ListView rows = list(search, "search_result_showlist");
		// Waits for exactly one row showing the text, so the tap on position 0 below can only hit
		// that row; with more rows, row 0 could be another result.
		waitFor(() -> texts(rows).contains(row) && rows.getAdapter().getCount() == 1);
		pause();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		// Returns the screen the row tap started, as next(...) finds it from the search screen.
		return next(search);
	}

	static ListView list(UIViewAcitivity screen, String id) {
		// The cast needs a ListView under that id; a missing id yields null and another view type
		// throws ClassCastException.
		return (ListView) screen.getModuleLayout().findViewById(A.Y("R.id." + id));
	}

	@Test
	public void boothsFoundByTheTypedWordsOpenTheMerchantPage() throws Exception {
		// Typing "盆景" must leave the single row "西湖盆景园", whose tap opens its merchant page.
		final UIViewAcitivity page = searchAndOpen("搜索苗圃", "盆景", "西湖盆景园");
		assertTrue(page.getModuleLayout() instanceof MMMerchantsDetailsModule);
		// The header texts below are only read once the product name "五针松盆景" has appeared, so the
		// page's data has arrived.
		waitFor(() -> texts(page.getModuleLayout()).contains("五针松盆景"));
		List<String> shown = texts(page.getModuleLayout());
		// The shown list is the failure message, so a missing text is easy to spot.
		assertTrue(shown.toString(), shown.containsAll(List.of("西湖盆景园", "1张图片", "浙江杭州", "联系人：吴师傅  (0571-66660003)",
				"西湖区龙井路3号", "盆景 花卉", "杜鹃花")));

		// the picture opens the viewer with the booth's pictures
		pause();
		LoginTest.tap(page.getModuleLayout(), "mm_merchants_head_icon_layout");
		// getNextStartedActivity takes the intent off the queue, so next(page) further down finds
		// the product page and not this viewer.
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(MMShowImageFragmentActivity.class.getName(), viewer.getComponent().getClassName());
		// Robolectric does not start the viewer itself, so it is built by hand from the caught
		// intent.
		MMShowImageFragmentActivity pictures = Robolectric.buildActivity(MMShowImageFragmentActivity.class, viewer).setup().get();
		// One image view, matching the "1张图片" shown in the header.
		assertEquals(1, BoothsTest.count(pictures.getWindow().getDecorView(), SpotliveImageView.class));
		// "导航" hands the address's point to the map app, which this device lacks
		LoginTest.tap(page.getModuleLayout(), "mm_merchants_head_navi");
		// Only checks that some toast text was shown; the text itself is the failure message.
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);
		// the call icon offers the booth's number
		LoginTest.tap(page.getModuleLayout(), "mm_merchants_head_call_icon");
		// The dialog offers the booth's number before any call is made.
		assertEquals("0571-66660003", LoginTest.dialogMessage());
		// a product opens the product page
		final ListView products = list(page, "mm_merchants_product_list");
		pause();
		products.performItemClick(products.getChildAt(0), 0, 0);
		UIViewAcitivity product = next(page);
		assertTrue(product.getModuleLayout() instanceof MerchantsGoodsDetailsModule);
		assertTrue(texts(product.getModuleLayout()).contains("五针松盆景"));
	}

	@Test
	public void aBoothWithoutPhoneSaysSo() throws Exception {
		// Seeds a booth whose only address has an empty contactTelephone and which has no images.
		server.putBooth(MIAOMU, "{\"id\": \"4010\", \"name\": \"无电话苗圃\", \"description\": \"\", \"lable\": \"\", \"images\": [], "
				+ "\"addresses\": [{\"firstname\": \"王\", \"contactTelephone\": \"\", \"province\": \"浙江\", \"city\": \"湖州\", "
				+ "\"streetAddress\": \"长兴路1号\", \"latitude\": \"30.9\", \"longitude\": \"119.9\"}], \"categories\": [{\"id\": 49, \"name\": \"果苗\"}]}");
		// The product points at boothId 4010, giving the page a row to wait for.
		server.putProduct(MIAOMU, "{\"id\": 6010, \"boothId\": \"4010\", \"categoryId\": \"49\", \"name\": \"桃树苗\", \"sellPrice\": 5, \"showPrice\": 8, \"images\": []}");
		final UIViewAcitivity page = searchAndOpen("搜索苗圃", "长兴", "无电话苗圃");
		waitFor(() -> texts(page.getModuleLayout()).contains("桃树苗"));
		// The empty images list shows up as "0张图片".
		assertTrue(texts(page.getModuleLayout()).containsAll(List.of("0张图片", "联系人：王", "暂无")));
		LoginTest.tap(page.getModuleLayout(), "mm_merchants_head_call_icon");
		// Without a number the call icon shows a toast, not the dialog the booth above shows.
		assertEquals("该地址没有联系电话", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productsFoundByTheTypedWordsOpenTheProductPage() throws Exception {
		final UIViewAcitivity search = HomeScreensTest.tapCell(home(), "搜索苗木");
		assertTrue(search.getModuleLayout() instanceof MMSearchProductModule);
		final ListView rows = list(search, "search_result_showlist");
		// words matching nothing leave no rows; "搜索" asks again for the same words
		LoginTest.type(search.getModuleLayout(), "search_edit_header_view", "仙人掌");
		// Checked right after typing, while the request is still pending; the title only turns
		// back to "搜索" once the answer comes.
		assertEquals("搜索中...", search.getModuleLayout().getTitle());
		waitFor(() -> "搜索".equals(search.getModuleLayout().getTitle()));
		assertEquals(0, rows.getAdapter().getCount());
		// Added after the first search came back empty, so only the repeated search through
		// "search_btn" can find it.
		server.putProduct(MIAOMU, "{\"id\": 6011, \"boothId\": \"4003\", \"categoryId\": \"45\", \"name\": \"仙人掌\", \"sellPrice\": 9, \"showPrice\": 12, \"images\": []}");
		LoginTest.tap(search.getModuleLayout(), "search_btn");
		waitFor(() -> rows.getAdapter().getCount() == 1);
		// New words typed into the same screen replace the results, down to the single row "红叶石楠".
		UIViewAcitivity product = searchAndOpen(search, "石楠", "红叶石楠");
		assertTrue(product.getModuleLayout() instanceof MerchantsGoodsDetailsModule);
		assertTrue(texts(product.getModuleLayout()).contains("红叶石楠"));
	}

	@Test
	public void theBoothsKeptOnTheBoothPageAreTheFavourites() throws Exception {
		BoothsTest.placeDevice();
		SpotliveTabBarRootActivity home = home();
		final UIViewAcitivity favourites = HomeScreensTest.tapCell(home, "收藏的苗圃");
		assertTrue(favourites.getModuleLayout() instanceof MMFavoriteBoothModule);
		// Logs in through the form of the "我的收藏" cell; the favourites screen opened before the
		// login is not reused, a new one is opened next.
		LoginTest.login(HomeScreensTest.tapCell(home, "我的收藏").getModuleLayout(), "13500000001", "miaomu123");
		final UIViewAcitivity empty = HomeScreensTest.tapCell(home, "收藏的苗圃");
		// A logged-in user with no kept booths gets an empty list.
		assertEquals(0, empty.getModuleLayout().listView.getCount());

		final UIViewAcitivity near = HomeScreensTest.tapCell(home, "附近苗圃");
		final ListView booths = BoothsTest.listView(near.getModuleLayout());
		waitFor(() -> booths.getCount() > 0);
		pause();
		booths.performItemClick(booths.getChildAt(0), 0, 0);
		// The first near booth opens as a QiPeiMerchantModule; the cast fails on any other module.
		final QiPeiMerchantModule booth = (QiPeiMerchantModule) next(near).getModuleLayout();
		// Tapping before the booth's favourite state is loaded would toggle from an unknown state.
		waitFor(() -> booth.favoriteRequestComeBack);
		HomeScreensTest.tapText(booth, "收藏");
		// The server keeps each user's favourites per kind as one string of ids; after the tap it
		// holds just "4003".
		waitFor(() -> "4003".equals(server.collection(MIAOMU, "13500000001", "LazyBossBoothFavorite")));

		// pulled down, the open list shows it
		final MMFavoriteBoothModule list = (MMFavoriteBoothModule) empty.getModuleLayout();
		// Dragging from y 100 to y 600 pulls the list opened while empty down to refresh it,
		// without reopening the screen.
		ItemListsTest.drag(list.listView, 100, 600);
		waitFor(() -> texts(list).contains("西湖盆景园"));
		pause();
		list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
		assertTrue(next(empty).getModuleLayout() instanceof QiPeiMerchantModule);

		// taken off on the booth page, the next refresh says there are none
		HomeScreensTest.tapText(booth, "已收藏");
		// An empty string is the server's record of no kept booths.
		waitFor(() -> "".equals(server.collection(MIAOMU, "13500000001", "LazyBossBoothFavorite")));
		pause();
		ItemListsTest.drag(list.listView, 100, 600);
		// The refreshed list shows the empty-list text instead of rows.
		waitFor(() -> texts(list).contains("暂无收藏的内容"));
	}

	/** The home page, logged in on the favourites' login form. */
	SpotliveTabBarRootActivity loggedIn(String phone, String password) throws Exception {
		SpotliveTabBarRootActivity home = home();
		LoginTest.login(HomeScreensTest.tapCell(home, "我的收藏").getModuleLayout(), phone, password);
		return home;
	}

	@Test
	public void aUserWithoutABoothReleasesOneWithItsPrivateCategory() throws Exception {
		BoothsTest.placeDevice();
		SpotliveTabBarRootActivity home = loggedIn("13500000001", "miaomu123");
		// This user owns no booth yet, so "我的苗圃" opens an empty release form.
		final SpotliveModule form = HomeScreensTest.tapCell(home, "我的苗圃").getModuleLayout();
		assertTrue(form instanceof MMReleaseMerchantsModule);
		// The form's activity is where the pickers below are started, so ReleaseFormsTest.run is
		// given it to catch them.
		Activity app = (Activity) form.getContext();
		LoginTest.tap(form, "mm_release_booth_post");
		// An empty form is refused, the booth name being asked for first.
		assertEquals("请输入商家名称", LoginTest.dialogMessage());

		ReleaseFormsTest.addPhoto(form, "mm_release_booth_imgs");
		LoginTest.type(form, "mm_release_booth_name_value", "李四苗圃");
		LoginTest.type(form, "mm_release_booth_phone_value", "13500000001");
		LoginTest.type(form, "mm_release_booth_contact_value", "李四");
		LoginTest.tap(form, "mm_release_booth_area_value");
		ReleaseFormsTest.run(app, Wlsj_ChooseCityActivity.class, s -> ReleaseFormsTest.pick(s, 1, 1));
		LoginTest.type(form, "mm_release_booth_address_value", "宁波市海曙区苗圃路8号");
		LoginTest.tap(form, "mm_release_booth_point_value");
		ReleaseFormsTest.run(app, MMChooseLocationActivity.class, ReleaseFormsTest::confirm);
		LoginTest.tap(form, "mm_release_booth_pinzhong");
		// Picks the first kind, then confirms with the title's right button.
		ReleaseFormsTest.run(app, MMChooseKindActivity.class, s -> {
			ReleaseFormsTest.pick(s, 0, 0);
			pause();
			s.findViewById(A.Y("R.id.title_right")).performClick();
		});
		LoginTest.type(form, "mm_release_booth_desc", "自产自销");
		LoginTest.tap(form, "mm_release_booth_post");
		assertEquals("提交成功", LoginTest.dialogMessage());

		// Reads the booth back from the server with operation 4, filtered by its name.
		JSONObject booth = options(MIAOMU, "{\"operation\": 4, \"filter\": \"李四苗圃\"}").getJSONObject(0);
		assertEquals("自产自销", booth.getString("description"));
		assertEquals(1, booth.getJSONArray("images").size());
		JSONObject address = booth.getJSONArray("addresses").getJSONObject(0);
		assertEquals("李四", address.getString("firstname"));
		assertEquals("宁波市海曙区苗圃路8号", address.getString("streetAddress"));
		assertEquals(30.259, address.getDoubleValue("latitude"), 1e-9);
		// The picked kinds as the form shows them, joined by the full-width comma.
		String kinds = ((TextView) form.findViewById(A.Y("R.id.mm_release_booth_pinzhong"))).getText().toString();
		// metaKeywords ends with the kinds joined by ";": kinds "香樟，红叶石楠" would give the ending
		// ";香樟;红叶石楠".
		assertTrue(booth.getString("metaKeywords").endsWith(";" + kinds.replace("，", ";")));
		// The user had no categories, so the booth gets the single category named "私有分类".
		assertEquals("[私有分类]", booth.getJSONArray("categories").stream().map(c -> ((JSONObject) c).getString("name")).toList().toString());
		// a second submit changes that booth, it makes no other
		LoginTest.ok();
		LoginTest.tap(form, "mm_release_booth_post");
		assertEquals("提交成功", LoginTest.dialogMessage());
		// Still one booth with that name after the second submit.
		assertEquals(1, options(MIAOMU, "{\"operation\": 4, \"filter\": \"李四苗圃\"}").size());

		// the next time the form shows the user's booth
		final SpotliveModule again = HomeScreensTest.tapCell(home, "我的苗圃").getModuleLayout();
		// Reopening the cell loads the user's booth into the form, kinds text included.
		waitFor(() -> texts(again).containsAll(List.of("李四苗圃", "13500000001", "李四", "自产自销", kinds)));
	}

	@Test
	public void theOwnerChangesTheSeededBooth() throws Exception {
		// This user owns a seeded booth, so the form opens filled in.
		final SpotliveModule form = HomeScreensTest.tapCell(loggedIn("13500000002", "miaomu456"), "我的苗圃").getModuleLayout();
		// The point is shown as latitude and longitude joined by a comma.
		waitFor(() -> texts(form).containsAll(List.of("萧山花木城", "0571-66660001", "陈老板", "香樟，红叶石楠", "30.18,120.26")));
		LoginTest.type(form, "mm_release_booth_phone_value", "0571-66669999");
		LoginTest.tap(form, "mm_release_booth_post");
		assertEquals("提交成功", LoginTest.dialogMessage());
		// Reads the stored booth back with operation 4, this time by parentId 4001 with trim 1.
		JSONObject booth = options(MIAOMU, "{\"operation\": 4, \"trim\": 1, \"parentId\": 4001}").getJSONObject(0);
		assertEquals("0571-66669999", booth.getJSONArray("addresses").getJSONObject(0).getString("contactTelephone"));
		// Province first, then each kind: "浙江" with "香樟" and "红叶石楠" gives "浙江;香樟;红叶石楠".
		assertEquals("浙江;香樟;红叶石楠", booth.getString("metaKeywords"));
		// the booth had categories: no private one is made
		assertEquals(2, booth.getJSONArray("categories").size());
	}

	@Test
	public void nearBoothsShowTheirHotProductsHoursAndNextPage() throws Exception {
		BoothsTest.placeDevice();
		final UIViewAcitivity screen = HomeScreensTest.tapCell(home(), "附近店家");
		assertTrue(screen.getModuleLayout() instanceof MMDJBoothListModule);
		final ListView booths = screen.getModuleLayout().listView;
		// The first page holds five booth rows.
		waitFor(() -> booths.getAdapter().getCount() == 5);
		waitFor(() -> texts(booths).contains("西湖盆景园"));
		List<String> shown = texts(booths);
		// the nearest booth first, with its hot category's products and no hours
		assertEquals("西湖盆景园", shown.get(0));
		// A booth with no hours shows "暂无" for both halves of the day.
		assertTrue(shown.toString(), shown.containsAll(List.of("杜鹃花", "¥25.0", "¥35.0", "支付", "上午:暂无 下午:暂无", "店内看看")));
		assertTrue(shown.toString(), shown.containsAll(List.of("萧山花木城", "香樟 胸径10cm", "营业中", "上午:0:00-11:59 下午:12:00-23:59")));
		// pulled up at the end, the next page adds the sixth
		booths.setSelection(booths.getCount() - 1);
		waitFor(() -> booths.getLastVisiblePosition() == booths.getCount() - 1);
		// Dragging from y 600 to y 100 pulls the list up.
		ItemListsTest.drag(booths, 600, 100);
		waitFor(() -> ((RefreshListView) booths).getAdapter().getCount() == 7);

		// "店内看看" opens the booth with its products
		booths.setSelection(0);
		waitFor(() -> booths.getFirstVisiblePosition() == 0);
		// The row is kept, because its "支付" button is tapped again after the booth page has
		// opened.
		View row = booths.getChildAt(0);
		HomeScreensTest.tapText(row, "店内看看");
		final UIViewAcitivity inside = next(screen);
		assertTrue(inside.getModuleLayout() instanceof BusinessSaleModule);
		waitFor(() -> texts(inside.getModuleLayout()).containsAll(List.of("西湖盆景园", "五针松盆景", "杜鹃花")));
		// "支付" buys one of the product at once
		HomeScreensTest.tapText(row, "支付");
		assertTrue(next(screen).getModuleLayout() instanceof PayModule);
		// Paying at once puts one shop into the static buy list read here.
		assertEquals(1, ShoppingPeople.shoppingPeople.getBuyShops().size());
	}

	@Test
	public void noBoothFoundSaysSo() throws Exception {
		BoothsTest.placeDevice();
		// Adds a home item titled "远方店家" that no booth matches, so its cell finds nothing.
		server.putItem(MIAOMU, "{\"itemId\": 136, \"parentId\": 27, \"title\": \"远方店家\", \"type\": \"100164\", \"priority\": 60, \"modified\": 1710000960, \"option2\": \"仙人掌\"}");
		UIViewAcitivity screen = HomeScreensTest.tapCell(home(), "远方店家");
		// No booth found shows a dialog and leaves the list empty.
		assertEquals("没有搜索到相关商家", LoginTest.dialogMessage());
		assertEquals(0, screen.getModuleLayout().listView.getAdapter().getCount());
	}

	@Test
	public void theItemsCategoriesShowTheirProductsAndACellOpensTheProduct() throws Exception {
		final UIViewAcitivity grid = HomeScreensTest.tapCell(home(), "乔木灌木");
		assertTrue(grid.getModuleLayout() instanceof CategoryProductModule);
		final GridView cells = BoothsTest.first(grid.getModuleLayout(), GridView.class);
		// the grid's two header cells come first
		waitFor(() -> cells.getAdapter() != null && cells.getAdapter().getCount() == 2 + 3);
		waitFor(() -> texts(grid.getModuleLayout()).containsAll(List.of("香樟 胸径10cm", "红叶石楠", "¥12.0", "¥18.0")));
		// "杜鹃花" belongs to another category and must not show here.
		assertTrue(!texts(grid.getModuleLayout()).contains("杜鹃花"));
		// pulled down, it shows a product added since
		server.putProduct(MIAOMU, "{\"id\": 6012, \"boothId\": \"4002\", \"categoryId\": \"43\", \"name\": \"桂花\", \"sellPrice\": 90, \"showPrice\": 120, \"images\": []}");
		// The new product's categoryId 43 belongs to this grid, so a refresh must give 2 + 4
		// cells.
		ItemListsTest.refresh(grid.getModuleLayout(), cells, 2 + 4);
		HomeScreensTest.tapHolder(grid.getModuleLayout(), "红叶石楠");
		UIViewAcitivity product = next(grid);
		assertTrue(product.getModuleLayout() instanceof MerchantsGoodsDetailsModule);
		assertTrue(texts(product.getModuleLayout()).contains("球形，冠幅80cm"));
	}

	@Test
	public void plusPutsOneInTheCartTheTitleCartOpens() throws Exception {
		final UIViewAcitivity grid = HomeScreensTest.tapCell(home(), "花卉选购");
		assertTrue(grid.getModuleLayout() instanceof MMDJCategoryProductModule);
		waitFor(() -> texts(grid.getModuleLayout()).containsAll(List.of("五针松盆景", "杜鹃花")));
		// The text view's parent is the cell holding that product's add button.
		View cell = (View) HomeScreensTest.find(grid.getModuleLayout(), "杜鹃花").getParent();
		pause();
		cell.findViewById(A.Y("R.id.bluetwins_image_add")).performClick();
		pause();
		// Two taps on plus give the goods count 2 checked below.
		cell.findViewById(A.Y("R.id.bluetwins_image_add")).performClick();
		UIViewAcitivity cart = CartTest.openCart(grid.getModuleLayout());
		ViewGroup row = CartTest.boothRow(cart.getModuleLayout(), "西湖盆景园");
		assertTrue(texts(row).toString(), texts(row).contains("杜鹃花"));
		// The first shop in the cart holds the product as a Goods.
		assertEquals(2, ((Goods) ShoppingPeople.shoppingPeople.getShops().get(0)).getGoodsNum());
	}

	@Test
	public void theJoinApplicationIsFiledWithItsCertificate() throws Exception {
		final UIViewAcitivity screen = HomeScreensTest.tapCell(home(), "加盟申请");
		final SpotliveModule form = screen.getModuleLayout();
		assertTrue(form instanceof MMDJAuditModule);
		// This form carries its own login, and once logged in it shows the user's phone.
		LoginTest.login(form, "13500000001", "miaomu123");
		waitFor(() -> texts(form).contains("13500000001"));
		LoginTest.type(form, "mmdj_audit_join_name", "小陈");
		LoginTest.tap(form, "mmdj_audit_submit");
		// The default join type needs a certificate picture before it is filed.
		assertEquals("请选择化妆师资格证", LoginTest.dialogMessage());

		LoginTest.tap(form, "mmdj_audit_img");
		ReleaseFormsTest.takePhoto(screen);
		LoginTest.tap(form, "mmdj_audit_submit");
		assertEquals("资料上传成功，请等待审核结果", LoginTest.dialogMessage());
		List<JSONObject> filed = server.applications(MIAOMU);
		assertEquals(1, filed.size());
		// The filed comment joins the type, the name and the phone with commas.
		assertEquals("化妆师,小陈,13500000001", filed.get(0).getJSONObject("requestData").getString("comment"));
		assertEquals(1, filed.get(0).getJSONArray("images").size());

		// a studio needs no picture, but a second application while one is pending is refused
		LoginTest.tap(form, "mmdj_audit_join_type");
		// Choosing "工作室" changes the name label, as checked next.
		ReleaseFormsTest.choose("工作室");
		assertTrue(texts(form).contains("工作室名称:"));
		LoginTest.tap(form, "mmdj_audit_submit");
		// Refused because the first application is still pending; the server still holds one.
		assertEquals("资料上传失败", LoginTest.dialogMessage());
		assertEquals(1, server.applications(MIAOMU).size());
	}

	@Test
	public void theFavouriteProductsOfTheServerAndOfTheDeviceOpenTheProductPage() throws Exception {
		SpotliveTabBarRootActivity home = home();
		final SpotliveModule kept = HomeScreensTest.tapCell(home, "收藏的苗木").getModuleLayout();
		assertTrue(kept instanceof MMDJFavoriteProductModule);
		// Seeded before the login so the list loads both ids once the user is known.
		server.putCollection(MIAOMU, "13500000001", "LazyBossProductFavorite", "6002,6005");
		LoginTest.login(kept, "13500000001", "miaomu123");
		waitFor(() -> texts(kept).containsAll(List.of("红叶石楠", "杜鹃花")));
		assertEquals(2, kept.listView.getAdapter().getCount());
		pause();
		// Taps the second row, "杜鹃花".
		kept.listView.performItemClick(kept.listView.getChildAt(1), 1, 0);
		// The product page only starts once the product is fetched, so fetched waits for it.
		UIViewAcitivity product = fetched((Activity) kept.getContext());
		waitFor(() -> texts(product.getModuleLayout()).contains("杜鹃花"));

		// the device keeps its own favourites, read when the screen shows
		final UIViewAcitivity device = HomeScreensTest.tapCell(home, "本机收藏");
		assertTrue(device.getModuleLayout() instanceof MMDJMerchantsProductFavoriteModule);
		final ListView rows = device.getModuleLayout().listView;
		// Nothing is kept on the device yet, so the first opening lists nothing.
		assertEquals(0, rows.getAdapter().getCount());
		// the tool keeps them in the app's own files, also while no external storage is mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		MMDJFavoriteLocalTool tool = new MMDJFavoriteLocalTool(device);
		// Operation 7 with a productIds filter returns the product as JSON in "options", parsed
		// into products the tool can keep.
		for (Object p : MerchantsProduct.getMerchantsProductsFromStr(JSON.parseObject(ask(MIAOMU, "/zapp/isupdate", "{\"operation\": 7, \"filter\": \"productIds=[6007]\"}")).getString("options")))
			tool.favoriteProduct((MerchantsProduct) p);
		// A new screen reads the saved favourites when it shows.
		final UIViewAcitivity again = HomeScreensTest.tapCell(home, "本机收藏");
		final ListView kept2 = again.getModuleLayout().listView;
		waitFor(() -> texts(kept2).contains("紫竹"));
		pause();
		kept2.performItemClick(kept2.getChildAt(0), 0, 0);
		final UIViewAcitivity bamboo = fetched(again);
		waitFor(() -> texts(bamboo.getModuleLayout()).contains("高2米"));
	}

	/** The product page a row opens once the product is fetched. */
	static UIViewAcitivity fetched(final Activity from) throws Exception {
		// peekNextStartedActivity leaves the intent queued, so next(from) can still take it.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return next(from);
	}
}
