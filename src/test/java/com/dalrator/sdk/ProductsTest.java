package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AbsListView;

import com.dalrator.sdk.tools.merchants.MerchantsProduct;
import com.dalrator.sdk.ui.module.chucheng.ChuchengProductGridModule;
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
		for (int i = 0; i < grid.getCount(); i++)
			names.add(((MerchantsProduct) grid.getItemAtPosition(i)).getName());
		assertEquals("[陶瓷刹车片, 刹车盘, 刹车片套装]", names.toString());
		assertTrue(texts(grid).contains("¥199.0"));

		pause();
		grid.performItemClick(grid.getChildAt(2), 2, 0);
		UIViewAcitivity product = next(screen);
		assertTrue(product.getModuleLayout() instanceof MerchantsGoodsDetailsModule);
		assertTrue(texts(product.getModuleLayout()).containsAll(List.of("刹车片套装", "¥199.00", "前后轮一套")));
	}
}
