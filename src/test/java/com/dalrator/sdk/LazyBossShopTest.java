package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.pay.Goods;
import com.dalrator.sdk.pay.ShoppingPeople;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAllCategoriesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossBoothDetailsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSaleCatesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchProductsModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossTwoLevelCateModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LazyBossShopTest extends AppTestBase {

	@Test
	public void categoriesShowTheLevelOneMenuAndTheGridOfItsKindsWhichOpenTheirProducts() throws Exception {
		SpotliveModule cates = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "分类");
		assertTrue(cates instanceof LazyBossAllCategoriesModule);
		ListView menu = (ListView) cates.findViewById(A.Y("R.id.lazy_boss_cate_main"));
		waitFor(() -> texts(menu).equals(List.of("饮料", "水果")));
		GridView grid = (GridView) cates.findViewById(A.Y("R.id.lazy_boss_content_view"));
		waitFor(() -> grid.getCount() == 10);
		assertTrue(texts(grid).containsAll(List.of("瓶装水", "茶饮")));
		// the next page of the kinds
		grid.setSelection(9);
		waitFor(() -> grid.getLastVisiblePosition() == 9);
		ItemListsTest.drag(BoothsTest.first(cates, PullToRefreshLayout.class), 600, 100);
		waitFor(() -> grid.getCount() == 13);

		UIViewAcitivity products = openKind(cates, 1, "苹果");
		waitFor(() -> texts(products.getModuleLayout()).contains("红富士苹果"));
		assertFalse(texts(products.getModuleLayout()).contains("砂糖橘"));
	}

	/** Taps a level-1 entry of the menu, then a kind of its grid. */
	static UIViewAcitivity openKind(SpotliveModule cates, int menuRow, String kind) throws Exception {
		ListView menu = (ListView) cates.findViewById(A.Y("R.id.lazy_boss_cate_main"));
		waitFor(() -> menu.getChildCount() > menuRow);
		pause();
		menu.performItemClick(menu.getChildAt(menuRow), menuRow, 0);
		waitFor(() -> HomeScreensTest.find(cates, kind) != null);
		GridView grid = (GridView) cates.findViewById(A.Y("R.id.lazy_boss_content_view"));
		View cell = HomeScreensTest.find(grid, kind);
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
		View row = row(products, "矿泉水 550ml");
		assertTrue(texts(row).toString(), texts(row).containsAll(List.of("整件:", "¥40/件", "零拣:", "¥2/瓶")));
		pause();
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
		waitFor(() -> HomeScreensTest.find(screen, product) != null);
		View v = HomeScreensTest.find(screen, product);
		while (v.findViewById(A.Y("R.id.lb_attr_goods_add")) == null)
			v = (View) v.getParent();
		return v;
	}

	/** Taps the row of a list that shows the text, and shows the screen it opens. */
	static UIViewAcitivity tapRow(View screen, String text) throws Exception {
		View row = HomeScreensTest.find(screen, text);
		while (!(row.getParent() instanceof android.widget.AdapterView))
			row = (View) row.getParent();
		android.widget.AdapterView list = (android.widget.AdapterView) row.getParent();
		pause();
		list.performItemClick(row, list.getPositionForView(row), 0);
		return next((Activity) screen.getContext());
	}

	static void plus(View row) {
		pause();
		HomeScreensTest.find(row.findViewById(A.Y("R.id.lb_attr_goods_add")), "+").performClick();
	}

	/** The names of the products a list holds. */
	static List<String> products(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) instanceof MerchantsProduct)
				names.add(((MerchantsProduct) list.getAdapter().getItem(i)).getName());
		return names;
	}

	/** The goods in the cart as "name price quantity". */
	static List<String> cart() {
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
		assertFalse(texts(sale).contains("冰红茶 500ml"));
		plus(row(sale, "红富士苹果"));
		UIViewAcitivity cart = CartTest.openCart(sale);
		waitFor(() -> texts(cart.getModuleLayout()).contains("红富士苹果"));
	}

	@Test
	public void boothsOfACategoryOpenTheBoothPageWithItsProductsAddressAndAllProducts() throws Exception {
		SpotliveModule booths = LoginTest.openTab(this, ReleaseFormsTest.BUYER, "找商家");
		waitFor(() -> texts(booths).contains("畅饮批发"));
		assertFalse(texts(booths).contains("鲜果汇"));
		pause();
		((View) HomeScreensTest.find(booths, "水果").getParent()).performClick();
		waitFor(() -> texts(booths).contains("鲜果汇") && !texts(booths).contains("畅饮批发"));
		UIViewAcitivity page = tapRow(booths, "鲜果汇");
		SpotliveModule booth = page.getModuleLayout();
		assertTrue(booth instanceof LazyBossBoothDetailsModule);
		waitFor(() -> products(BoothsTest.listView(booth)).equals(List.of("红富士苹果", "砂糖橘")));
		assertTrue(texts(booth).toString(), texts(booth).containsAll(List.of("鲜果汇", "评分:", "上城区望江路12号", "0571-87770003", "查看全部商品")));

		pause();
		((View) HomeScreensTest.find(booth, "查看全部商品").getParent()).performClick();
		UIViewAcitivity all = next(page);
		assertTrue(all.getModuleLayout() instanceof LazyBossTwoLevelCateModule);
		waitFor(() -> texts(all.getModuleLayout()).containsAll(List.of("水果", "苹果", "柑橘", "红富士苹果")));
		assertEquals("鲜果汇", all.getModuleLayout().getTitle());
		pause();
		((View) HomeScreensTest.find(all.getModuleLayout(), "柑橘").getParent()).performClick();
		waitFor(() -> texts(all.getModuleLayout()).contains("砂糖橘"));
	}
}
