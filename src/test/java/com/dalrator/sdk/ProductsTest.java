/*
 * Checks product screens opened from home cells. A search grid is checked by its adapter's product
 * names and by the details its third item opens. A per-level price table is checked through two
 * module types that show the same table, where each row is a specification and each column the
 * price of one related model. byLevel opens a cell and waits for the table rows before any texts
 * are read.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.base.refreshlist.ProductListViewModule;
import com.dalrator.sdk.ui.module.chucheng.ChuchengProductGridModule;
import com.dalrator.sdk.ui.module.dianlan.ProductListByLevelModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class ProductsTest extends AppTestBase {

	@Test
	public void productSearchByTheItemsKeywordsShowsTheMatchingProducts() throws Exception {
		UIViewAcitivity screen = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "刹车配件");
		assertTrue(screen.getModuleLayout() instanceof ChuchengProductGridModule);
		final AbsListView grid = BoothsTest.first(screen.getModuleLayout(), AbsListView.class);
		waitFor(() -> grid.getCount() > 0);
		List<String> names = new ArrayList<String>();
		// Names come from the adapter's MerchantsProduct items, so the order checked is the
		// adapter's, not the layout's.
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((MerchantsProduct) grid.getItemAtPosition(i)).getName());
		assertEquals("[陶瓷刹车片, 刹车盘, 刹车片套装]", names.toString());
		assertTrue(texts(grid).contains("¥199.0"));

		pause();
		// Position 2 is the third product, "刹车片套装", whose details show its price as "¥199.00"
		// while the grid shows "¥199.0".
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		UIViewAcitivity product = next(screen);
		assertTrue(product.getModuleLayout() instanceof MerchantsGoodsDetailsModule);
		assertTrue(texts(product.getModuleLayout()).containsAll(List.of("刹车片套装", "¥199.00", "前后轮一套")));
	}

	/** The screen of a home cell once its list of a category's products by level shows two rows. */
	static SpotliveModule byLevel(String cell) throws Exception {
		final SpotliveModule module = HomeScreensTest.tapCell(HomeScreensTest.startHome(), cell).getModuleLayout();
		final AbsListView list = BoothsTest.first(module, AbsListView.class);
		// Waits for at least two adapter rows, the number the tables below need.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
		return module;
	}

	@Test
	public void aCategorysProductsByLevelShowTheirSpecificationsAndTheRelatedModelsPrices() throws Exception {
		SpotliveModule module = byLevel("机油规格价");
		assertTrue(module instanceof ProductListByLevelModule);
		// the header names the first product's model and the two related ones; a row gives the
		// prices of the three models of one specification, blank where the booth has no such product
		assertTrue(texts(module).containsAll(List.of("规格", "5W-30", "5W-40", "0W-20")));
		List<String> rows = texts(BoothsTest.first(module, AbsListView.class));
		// Flattened texts of both rows: 4L with three prices, then 1L with two prices and an empty
		// cell for the model the booth has no product of.
		assertEquals("[4L, 328.00, 358.00, 398.00, 1L, 98.00, 108.00, ]", rows.toString());
	}

	@Test
	public void theProductListWithASpecificationHeaderShowsTheSameTable() throws Exception {
		SpotliveModule module = byLevel("机油价格表");
		assertTrue(module instanceof ProductListViewModule);
		// The same header and cells, checked by containment only.
		assertTrue(texts(module).containsAll(List.of("规格", "5W-30", "5W-40", "0W-20", "4L", "328.00", "398.00", "1L", "108.00")));
	}
}
