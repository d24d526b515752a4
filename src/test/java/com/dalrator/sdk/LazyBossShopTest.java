/*
 * Robolectric tests for the shop screens: category menus and kind grids, product rows with
 * whole-case and loose prices, the sale tab, booth pages, brand search, the owner's product
 * management and favourites, plus booth and deal pages of another tenant. The tenant key chosen
 * when a tab opens decides which screen and data appear. The static helpers locate a product row
 * by its name by climbing parents until a view holds a given control, then tap its plus or open
 * its edit form. The cart is read straight from the shared ShoppingPeople.shoppingPeople, so
 * cart() reflects every plus tapped in the test.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.SimplePayModule;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.ui.module.html.HtmlDescModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossReleaseProductModule;
import com.dalrator.sdk.ui.module.yixiang.YXBoothDetailsModule;
import com.dalrator.sdk.ui.module.yixiang.YXProductDetailsModule;
import com.dalrator.sdk.ui.stage.LoginUiActivity;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAllCategoriesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothDetailsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSaleCatesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchProductsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class LazyBossShopTest extends AppTestBase {

	@Test
	public void categoriesShowTheLevelOneMenuAndTheGridOfItsKindsWhichOpenTheirProducts() throws Exception {
		SpotliveModule cates = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "分类");
		assertTrue(cates instanceof LazyBossAllCategoriesModule);
		ListView menu = (ListView) cates.findViewById(A.Y("R.id.lazy_boss_cate_main"));
		// The menu has 6 level-one entries, and the grid's first page of kinds holds 10.
		waitFor(() -> menu.getCount() == 6 && texts(menu).containsAll(List.of("饮料", "水果", "蔬菜")));
		GridView grid = (GridView) cates.findViewById(A.Y("R.id.lazy_boss_content_view"));
		waitFor(() -> grid.getCount() == 10);
		assertTrue(texts(grid).containsAll(List.of("瓶装水", "茶饮")));
		// the next page of the kinds
		ItemListsTest.loadMore(cates, grid, 13);
		// a pull down shows a kind added since
		server.putItem(ReleaseFormsTest.BUYER, "{\"itemId\": 2024, \"parentId\": 201, \"title\": \"气泡水\", \"type\": \"10096\", \"priority\": 101, \"modified\": 1800000000, \"option7\": \"气泡水\"}");
		ItemListsTest.refresh(cates, grid, 14);
		assertTrue(texts(grid).contains("气泡水"));

		// Menu row 1 lists 苹果; its products screen shows only products of that kind.
		UIViewAcitivity products = openKind(cates, 1, "苹果");
		waitFor(() -> texts(products.getModuleLayout()).contains("红富士苹果"));
		assertFalse(texts(products.getModuleLayout()).contains("砂糖橘"));
	}

	/** Taps a level-1 entry of the menu, then a kind of its grid. */
	static UIViewAcitivity openKind(SpotliveModule cates, int menuRow, String kind) throws Exception {
		ListView menu = (ListView) cates.findViewById(A.Y("R.id.lazy_boss_cate_main"));
		// Waits until the menu has a child at that row, since performItemClick is passed that
		// child.
		waitFor(() -> menu.getChildCount() > menuRow);
		pause();
		menu.performItemClick(menu.getChildAt(menuRow), menuRow, 0);
		waitFor(() -> HomeScreensTest.find(cates, kind) != null);
		GridView grid = (GridView) cates.findViewById(A.Y("R.id.lazy_boss_content_view"));
		View cell = HomeScreensTest.find(grid, kind);
		// Climbs from the matching text to the grid's direct child, which is what
		// getPositionForView and performItemClick need.
		while (cell.getParent() != grid)
			cell = (View) cell.getParent();
		pause();
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		UIViewAcitivity products = next((Activity) cates.getContext());
		assertTrue(products.getModuleLayout() instanceof LazyBossSearchProductsModule);
		return products;
	}

	@Test
	public void aKindListsItsProductsWithWholeAndLoosePricesAndPlusPutsTheChosenOneInTheCart() throws Exception {
		SpotliveModule cates = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "分类");
		SpotliveModule products = openKind(cates, 0, "瓶装水").getModuleLayout();
		// Each product row offers a whole-case price and a loose price; the chosen one decides
		// what plus adds.
		View row = row(products, "矿泉水 550ml");
		assertTrue(texts(row).toString(), texts(row).containsAll(List.of("整件:", "¥40/件", "零拣:", "¥2/瓶")));
		pause();
		// With the loose price chosen, plus adds a cart entry at unit price 2, quantity 1.
		// Choosing the whole case then adds a second entry at 40 rather than changing the first.
		row.findViewById(A.Y("R.id.lb_attr_danjia_layout")).performClick();
		plus(row);
		assertEquals("[矿泉水 550ml 2 1]", cart().toString());
		pause();
		row.findViewById(A.Y("R.id.lb_attr_dabao_layout")).performClick();
		plus(row);
		assertTrue(cart().toString(), cart().containsAll(List.of("矿泉水 550ml 2 1", "矿泉水 550ml 40 1")));
	}

	/** The row of a product list that shows the product. */
	static View row(SpotliveModule screen, String product) throws Exception {
		// Waits for the name to appear, then climbs to the first ancestor that contains the plus
		// control, so plus works on that row.
		waitFor(() -> HomeScreensTest.find(screen, product) != null);
		View v = HomeScreensTest.find(screen, product);
		while (v.findViewById(A.Y("R.id.lb_attr_goods_add")) == null)
			v = (View) v.getParent();
		return v;
	}

	static void plus(View row) {
		// Taps the "+" text inside the row's add control.
		HomeScreensTest.tapText(row.findViewById(A.Y("R.id.lb_attr_goods_add")), "+");
	}

	/** The names of the products a list holds. */
	static List<String> products(ListView list) {
		// Reads adapter items, not child views, so rows off screen count too. Items that are not
		// MerchantsProduct are skipped, and a list with no adapter gives an empty list.
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof MerchantsProduct)
				names.add(((MerchantsProduct) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** The goods in the cart as "name price quantity". */
	static List<String> cart() {
		// One string per entry of the shared cart, joined by spaces.
		List<String> goods = new ArrayList<String>();
		for (Object g : ShoppingPeople.shoppingPeople.getShops())
			goods.add(((Goods) g).getGoodsName() + " " + ((Goods) g).getGoodsPrice() + " " + ((Goods) g).getGoodsNum());
		return goods;
	}

	@Test
	public void theSaleTabListsTheProductsOfItsCategoriesWithTheCartButton() throws Exception {
		SpotliveModule sale = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "热卖");
		assertTrue(sale instanceof LazyBossSaleCatesModule);
		waitFor(() -> texts(sale).containsAll(List.of("红富士苹果", "矿泉水 550ml")));
		// The sale tab shows only products of its categories, so one outside them is absent. Plus
		// on a row puts it in the cart that CartTest opens.
		assertFalse(texts(sale).contains("冰红茶 500ml"));
		plus(row(sale, "红富士苹果"));
		UIViewAcitivity cart = CartTest.openCart(sale);
		waitFor(() -> texts(cart.getModuleLayout()).contains("红富士苹果"));
	}

	@Test
	public void boothsOfACategoryOpenTheBoothPageWithItsProductsAddressAndAllProducts() throws Exception {
		SpotliveModule booths = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "找商家");
		waitFor(() -> texts(booths).contains("畅饮批发"));
		// At first only booths of the first category are shown; tapping 水果 switches the list to
		// that category's booths.
		assertFalse(texts(booths).contains("鲜果汇"));
		HomeScreensTest.tapHolder(booths, "水果");
		waitFor(() -> texts(booths).contains("鲜果汇") && !texts(booths).contains("畅饮批发"));
		UIViewAcitivity page = OrderListTest.tapRow(booths, "鲜果汇").get();
		SpotliveModule booth = page.getModuleLayout();
		assertTrue(booth instanceof LazyBossBoothDetailsModule);
		waitFor(() -> products(BoothsTest.listView(booth)).equals(List.of("红富士苹果", "砂糖橘")));
		assertTrue(texts(booth).toString(), texts(booth).containsAll(List.of("鲜果汇", "评分:", "上城区望江路12号", "0571-87770003", "查看全部商品")));
		// the average of the booth's two ratings, 4 and 5 stars
		waitFor(() -> texts(booth).contains("4.5分"));

		// The all-products page is a two-level category screen titled with the booth name.
		// Switching to the 柑橘 tab shows that kind, whose plus adds it to the cart at 45.
		HomeScreensTest.tapHolder(booth, "查看全部商品");
		UIViewAcitivity all = next(page);
		assertTrue(all.getModuleLayout() instanceof LazyBossTwoLevelCateModule);
		waitFor(() -> texts(all.getModuleLayout()).containsAll(List.of("水果", "苹果", "柑橘", "红富士苹果")));
		assertEquals("鲜果汇", all.getModuleLayout().getTitle());
		HomeScreensTest.tapHolder(all.getModuleLayout(), "柑橘");
		waitFor(() -> texts(all.getModuleLayout()).contains("砂糖橘"));
		plus(row(all.getModuleLayout(), "砂糖橘"));
		assertTrue(cart().toString(), cart().contains("砂糖橘 45 1"));
	}

	@Test
	public void boothsOfTheLastCityOpenTheirPageWhichNavigatesCallsAndSearchesItsProducts() throws Exception {
		// Places the device so the nearby list is sorted by distance and holds 4 booths.
		BoothsTest.placeDevice();
		SpotliveModule list = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "附近商家");
		waitFor(() -> BoothsTest.listView(list) != null && BoothsTest.boothNames(BoothsTest.listView(list)).size() == 4);
		assertTrue(BoothsTest.boothNames(BoothsTest.listView(list)).containsAll(List.of("懒掌柜便利店", "懒掌柜果蔬店", "鲜果汇", "畅饮批发")));
		// the farthest is the last row
		BoothsTest.listView(list).setSelection(3);
		UIViewAcitivity page = OrderListTest.tapRow(list, "畅饮批发").get();
		SpotliveModule booth = page.getModuleLayout();
		assertTrue(booth instanceof LazyBossBoothDetailsModule);
		waitFor(() -> products(BoothsTest.listView(booth)).equals(List.of("矿泉水 550ml", "冰红茶 500ml")));
		assertTrue(texts(booth).containsAll(List.of("畅饮批发", "2", "滨江区江南大道100号")));

		// Tapping the phone number shows a dialog containing it.
		HomeScreensTest.tapHolder(booth, "0571-87770004");
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("0571-87770004"));
		ShadowDialog.getLatestDialog().dismiss();
		HomeScreensTest.tapHolder(booth, "滨江区江南大道100号");
		// Tapping the address either starts a navigation intent whose URI carries the booth's
		// coordinates, or shows a toast when nothing was started; the assertion accepts both.
		Intent navi = shadowOf(page).getNextStartedActivity();
		assertTrue(String.valueOf(navi), navi == null ? ShadowToast.getLatestToast() != null : navi.toUri(0).contains("30.21"));

		pause();
		// The booth's search box opens a product search over this booth only. Typing 茶 narrows it
		// to the one tea product.
		BoothsTest.first(booth.findViewById(A.Y("R.id.lb_booth_details_search")), EditText.class).performClick();
		SpotliveModule search = next(page).getModuleLayout();
		assertTrue(search instanceof LazyBossSearchProductsModule);
		waitFor(() -> products(BoothsTest.listView(search)).equals(List.of("矿泉水 550ml", "冰红茶 500ml")));
		BoothsTest.search(search, "茶");
		waitFor(() -> products(BoothsTest.listView(search)).equals(List.of("冰红茶 500ml")));
	}

	@Test
	public void theLastCityChosenKeepsTheBoothListToItsBooths() throws Exception {
		// Saving a last city before the tab opens makes the list show only booths of that city,
		// none here.
		PreferenceUtil.init(RuntimeEnvironment.getApplication());
		PreferenceUtil.commitString("lazyboss_last_city", "浙江-宁波");
		SpotliveModule list = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "附近商家");
		pause();
		waitFor(() -> BoothsTest.listView(list) != null && BoothsTest.listView(list).getAdapter() != null);
		pause();
		assertEquals(0, BoothsTest.listView(list).getAdapter().getCount());
	}

	@Test
	public void theBrandSearchListsTheMatchingBooths() throws Exception {
		SpotliveModule brands = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "品牌");
		waitFor(() -> texts(brands).containsAll(List.of("鲜果汇", "畅饮批发")));
		// The brand search keeps only booths matching the text, and a row still opens the booth
		// page.
		BoothsTest.search(brands, "鲜果");
		waitFor(() -> texts(brands).contains("鲜果汇") && !texts(brands).contains("畅饮批发"));
		assertTrue(OrderListTest.tapRow(brands, "鲜果汇").get().getModuleLayout() instanceof LazyBossBoothDetailsModule);
	}

	@Test
	public void theOwnerManagesTheProductsOfTheOwnBoothInTwoLevelTabsAndEditsOne() throws Exception {
		SpotliveModule manager = LoginTest.openTab(this, ReleaseFormsTest.BOOTHS, "商品管理");
		assertTrue(manager instanceof LazyBossTwoLevelCateModule);
		// The owner logs in; the manager shows the booth's categories as two-level tabs, titled
		// with the booth name.
		LoginTest.login(manager, "13300000001", "shop123");
		waitFor(() -> texts(manager).containsAll(List.of("饮料", "瓶装水", "茶饮", "矿泉水 550ml")));
		assertEquals("懒掌柜便利店", manager.getTitle());
		HomeScreensTest.tapHolder(manager, "茶饮");
		waitFor(() -> texts(manager).contains("柠檬茶"));
		SpotliveModule form = edit(manager, "柠檬茶");
		assertTrue(form instanceof LazyBossReleaseProductModule);
		waitFor(() -> texts(form).contains("柠檬茶"));

		// the search in the booth's own categories, whose rows open the product form to edit
		pause();
		// The title's scan button opens a search limited to the booth's own categories, whose rows
		// open the edit form.
		manager.title_qrcode.performClick();
		ActivityController<UIViewAcitivity> searchScreen = nextController((Activity) manager.getContext());
		SpotliveModule search = searchScreen.get().getModuleLayout();
		assertTrue(search instanceof LazyBossSearchProductsModule);
		BoothsTest.search(search, "矿泉水");
		waitFor(() -> products(BoothsTest.listView(search)).equals(List.of("矿泉水 550ml")));
		SpotliveModule again = edit(search, "矿泉水 550ml");
		waitFor(() -> texts(again).contains("矿泉水 550ml"));
		// Saving a new price shows a success dialog and changes sellPrice on the server, as an
		// operation 7 query for the product returns it.
		LoginTest.type(again, "lb_release_good_price", "34.5");
		LoginTest.tap(again, "lb_release_good_post");
		assertEquals("修改成功", LoginTest.dialogMessage());
		assertEquals(34.5, options(ReleaseFormsTest.BOOTHS, "{\"operation\": 7, \"filter\": \"productIds=[9101]\"}").getJSONObject(0).getDoubleValue("sellPrice"), 0);
		LoginTest.ok();
		// Pausing and resuming the search screen makes it reload, showing the new price with two
		// decimals.
		searchScreen.pause().resume();
		waitFor(() -> texts(search).contains("¥34.50/箱"));
	}

	/** Taps a product of a manager's list, which opens the product form to edit it. */
	static SpotliveModule edit(SpotliveModule manager, String product) throws Exception {
		// Climbs from the product text to the row holding the text layout, whose click opens the
		// product form in a new screen.
		View row = HomeScreensTest.find(manager, product);
		while (row.findViewById(A.Y("R.id.lb_attr_goods_txtlayout")) == null)
			row = (View) row.getParent();
		pause();
		row.findViewById(A.Y("R.id.lb_attr_goods_txtlayout")).performClick();
		return next((Activity) manager.getContext()).getModuleLayout();
	}

	@Test
	public void theOwnersCategoriesShowAsTabsOfTheirProducts() throws Exception {
		SpotliveModule manager = LoginTest.openTab(this, ReleaseFormsTest.BOOTHS, "分类商品");
		LoginTest.login(manager, "13300000001", "shop123");
		waitFor(() -> texts(manager).containsAll(List.of("饮料|瓶装水", "饮料|茶饮", "矿泉水 550ml")));
		// logged out and in again on the screen, it loads its tabs again, each once
		View tab = HomeScreensTest.find(manager, "饮料|瓶装水");
		CarpoolTest.logout(manager.getContext());
		manager.spotliveOnResume();
		LoginTest.login(manager, "13300000001", "shop123");
		// The found view differs from the one found before logout, which shows the tabs were
		// rebuilt. A frequency of 1 shows they were not added twice.
		waitFor(() -> HomeScreensTest.find(manager, "饮料|瓶装水") != tab);
		assertEquals(1, java.util.Collections.frequency(texts(manager), "饮料|瓶装水"));
		HomeScreensTest.tapHolder(manager, "饮料|茶饮");
		waitFor(() -> texts(manager).contains("柠檬茶"));
		assertTrue(edit(manager, "柠檬茶") instanceof LazyBossReleaseProductModule);
	}

	@Test
	public void aUserWithoutABoothHasNoProductsToManage() throws Exception {
		SpotliveModule manager = LoginTest.openTab(this, ReleaseFormsTest.BOOTHS, "分类商品");
		// A logged-in user who owns no booth sees the empty-products text.
		LoginTest.login(manager, "13300000002", "buy123");
		waitFor(() -> texts(manager).contains("暂无商品"));
	}

	@Test
	public void favouriteProductsAreTheOnesTheServerKeepsForTheUser() throws Exception {
		SpotliveModule favorites = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "我的收藏");
		LoginTest.login(favorites, "13400000001", "lin123");
		// The favourites screen lists the products the server keeps for the logged-in user, in
		// that order.
		waitFor(() -> products((ListView) favorites.listView).equals(List.of("红富士苹果", "矿泉水 550ml")));
	}

	@Test
	public void yixiangBoothsOpenTheirPageWhoseDealShowsPricesNotesAndBuys() throws Exception {
		BoothsTest.placeDevice();
		SpotliveModule list = LoginTest.openTab(this, "YIXIANG_SECRET_KEY", "美食");
		waitFor(() -> texts(list).containsAll(List.of("一品小馆", "川味坊")));
		SpotliveModule booth = OrderListTest.tapRow(list, "一品小馆").get().getModuleLayout();
		assertTrue(booth instanceof YXBoothDetailsModule);
		// The booth page of this tenant shows price per person, address and its deals, and its
		// phone control opens a dialog with the number.
		assertTrue(texts(booth).toString(), texts(booth).containsAll(List.of("一品小馆", "人均\t:\t¥68", "西湖区文三路200号", "双人套餐", "四人套餐")));
		pause();
		booth.findViewById(A.Y("R.id.booth_details_yx_info_phone")).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString().contains("0571-85550001"));
		ShadowDialog.getLatestDialog().dismiss();

		UIViewAcitivity deal = OrderListTest.tapRow(booth, "双人套餐").get();
		SpotliveModule product = deal.getModuleLayout();
		assertTrue(product instanceof YXProductDetailsModule);
		waitFor(() -> texts(product).contains("一品小馆"));
		// The deal page shows its prices and sales count, with tabs between label and value.
		assertTrue(texts(product).toString(), texts(product).containsAll(List.of("\t98.0", "门市价\t:\t¥168.0", "美团价\t:\t¥108.0", "已售\t120", "西湖区文三路200号")));

		HomeScreensTest.tapHolder(product, "购买须知");
		SpotliveModule notes = next(deal).getModuleLayout();
		assertTrue(notes instanceof HtmlDescModule);
		// The notes screen is an HTML page whose URL ends with the deal's id.
		String url = shadowOf(BoothsTest.first(notes, WebView.class)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("/zapp/cms/h5?uid=yx-9811"));
		// the page as the web view asks for it, under the app's key
		String key = shadowOf(BoothsTest.first(notes, WebView.class)).getLastAdditionalHttpHeaders().get("Aysecret");
		// Fetching that path from the server under the web view's key returns the notes text.
		assertTrue(ask(key, new URL(url).getFile(), null).contains("周末通用"));

		// Buying opens the payment screen.
		HomeScreensTest.tapText(product, "立即购买");
		assertTrue(next(deal).getModuleLayout() instanceof SimplePayModule);

		// rating the deal asks for a login first
		HomeScreensTest.tapHolder(product, "评价");
		// The login screen is built from the intent the rating tap started. After logging in, the
		// same tap opens the rating form, and a 4-star submit stores one rating for product 9811.
		UIViewAcitivity login = Robolectric.buildActivity(LoginUiActivity.class, UserPageTest.nextStarted(deal)).setup().get();
		LoginTest.login(login.getModuleLayout(), "13500000001", "yx123");
		HomeScreensTest.tapHolder(product, "评价");
		SpotliveModule rate = next(deal).getModuleLayout();
		((RatingBar) rate.findViewById(A.Y("R.id.rate_stars"))).setRating(4);
		LoginTest.tap(rate, "rate_submit");
		waitFor(() -> server.forum().ratings("YIXIANG_SECRET_KEY", "product", "9811").size() == 1);
	}
}
