package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossAllCategoriesModule;
import com.dalrator.sdk.ui.module.lazyboss.LazyBossSearchProductsModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.pulltorefresh.PullToRefreshLayout;

import org.junit.Test;

import java.util.List;

public class LazyBossShopTest extends AppTestBase {

	static final String BUYER = "LANZHUANGGUI_SECRET_KEY";
	static final String BOOTHS = "LANZHUANGGUI_BOOTH_SECRET_KEY";

	@Test
	public void categoriesShowTheLevelOneMenuAndTheGridOfItsKindsWhichOpenTheirProducts() throws Exception {
		SpotliveModule cates = LoginTest.openTab(this, BUYER, "分类");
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

		pause();
		menu.performItemClick(menu.getChildAt(1), 1, 0);
		waitFor(() -> {
			GridView shown = (GridView) cates.findViewById(A.Y("R.id.lazy_boss_content_view"));
			return shown != null && texts(shown).equals(List.of("苹果", "柑橘"));
		});
		GridView fruits = (GridView) cates.findViewById(A.Y("R.id.lazy_boss_content_view"));
		pause();
		fruits.performItemClick(fruits.getChildAt(0), 0, 0);
		UIViewAcitivity products = next((Activity) cates.getContext());
		assertTrue(products.getModuleLayout() instanceof LazyBossSearchProductsModule);
		waitFor(() -> texts(products.getModuleLayout()).contains("红富士苹果"));
		assertTrue(!texts(products.getModuleLayout()).contains("砂糖橘"));
	}
}
