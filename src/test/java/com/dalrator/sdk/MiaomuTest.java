package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.imagecache.SpotliveImageView;
import com.dalrator.sdk.ui.module.miaomu.MMFavoriteBoothModule;
import com.dalrator.sdk.ui.module.miaomu.MMMerchantsDetailsModule;
import com.dalrator.sdk.ui.module.miaomu.MMSearchProductModule;
import com.dalrator.sdk.ui.module.miaomu.MMShowImageFragmentActivity;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.module.subsidy.MerchantsGoodsDetailsModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class MiaomuTest extends AppTestBase {

	static final String MIAOMU = "MIAOMU_SECRET_KEY";

	SpotliveTabBarRootActivity home() throws Exception {
		useKey(MIAOMU);
		final SpotliveTabBarRootActivity home = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		waitFor(() -> texts(home.getWindow().getDecorView()).contains("搜索苗圃"));
		return home;
	}

	/** Opens the search cell, types the words and taps the row that shows the text. */
	UIViewAcitivity searchAndOpen(String cell, String words, String row) throws Exception {
		return searchAndOpen(HomeScreensTest.tapCell(home(), cell), words, row);
	}

	static UIViewAcitivity searchAndOpen(UIViewAcitivity search, String words, final String row) throws Exception {
		LoginTest.type(search.getModuleLayout(), "search_edit_header_view", words);
		final ListView rows = list(search, "search_result_showlist");
		waitFor(() -> texts(rows).contains(row) && rows.getAdapter().getCount() == 1);
		pause();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return next(search);
	}

	static ListView list(UIViewAcitivity screen, String id) {
		return (ListView) screen.getModuleLayout().findViewById(A.Y("R.id." + id));
	}

	@Test
	public void boothsFoundByTheTypedWordsOpenTheMerchantPage() throws Exception {
		final UIViewAcitivity page = searchAndOpen("搜索苗圃", "盆景", "西湖盆景园");
		assertTrue(page.getModuleLayout() instanceof MMMerchantsDetailsModule);
		waitFor(() -> texts(page.getModuleLayout()).contains("五针松盆景"));
		List<String> shown = texts(page.getModuleLayout());
		assertTrue(shown.toString(), shown.containsAll(List.of("西湖盆景园", "1张图片", "浙江杭州", "联系人：吴师傅  (0571-66660003)",
				"西湖区龙井路3号", "盆景 花卉", "杜鹃花")));

		// the picture opens the viewer with the booth's pictures
		pause();
		LoginTest.tap(page.getModuleLayout(), "mm_merchants_head_icon_layout");
		Intent viewer = shadowOf(page).getNextStartedActivity();
		assertEquals(MMShowImageFragmentActivity.class.getName(), viewer.getComponent().getClassName());
		MMShowImageFragmentActivity pictures = Robolectric.buildActivity(MMShowImageFragmentActivity.class, viewer).setup().get();
		assertEquals(1, BoothsTest.count(pictures.getWindow().getDecorView(), SpotliveImageView.class));
		// "导航" hands the address's point to the map app, which this device lacks
		LoginTest.tap(page.getModuleLayout(), "mm_merchants_head_navi");
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().length() > 0);
		// the call icon offers the booth's number
		LoginTest.tap(page.getModuleLayout(), "mm_merchants_head_call_icon");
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
		server.putBooth(MIAOMU, "{\"id\": \"4010\", \"name\": \"无电话苗圃\", \"description\": \"\", \"lable\": \"\", \"images\": [], "
				+ "\"addresses\": [{\"firstname\": \"王\", \"contactTelephone\": \"\", \"province\": \"浙江\", \"city\": \"湖州\", "
				+ "\"streetAddress\": \"长兴路1号\", \"latitude\": \"30.9\", \"longitude\": \"119.9\"}], \"categories\": [{\"id\": 49, \"name\": \"果苗\"}]}");
		server.putProduct(MIAOMU, "{\"id\": 6010, \"boothId\": \"4010\", \"categoryId\": \"49\", \"name\": \"桃树苗\", \"sellPrice\": 5, \"showPrice\": 8, \"images\": []}");
		final UIViewAcitivity page = searchAndOpen("搜索苗圃", "长兴", "无电话苗圃");
		waitFor(() -> texts(page.getModuleLayout()).contains("桃树苗"));
		assertTrue(texts(page.getModuleLayout()).containsAll(List.of("0张图片", "联系人：王", "暂无")));
		LoginTest.tap(page.getModuleLayout(), "mm_merchants_head_call_icon");
		assertEquals("该地址没有联系电话", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productsFoundByTheTypedWordsOpenTheProductPage() throws Exception {
		final UIViewAcitivity search = HomeScreensTest.tapCell(home(), "搜索苗木");
		assertTrue(search.getModuleLayout() instanceof MMSearchProductModule);
		final ListView rows = list(search, "search_result_showlist");
		// words matching nothing leave no rows; "搜索" asks again for the same words
		LoginTest.type(search.getModuleLayout(), "search_edit_header_view", "仙人掌");
		assertEquals("搜索中...", search.getModuleLayout().getTitle());
		waitFor(() -> "搜索".equals(search.getModuleLayout().getTitle()));
		assertEquals(0, rows.getAdapter().getCount());
		server.putProduct(MIAOMU, "{\"id\": 6011, \"boothId\": \"4003\", \"categoryId\": \"45\", \"name\": \"仙人掌\", \"sellPrice\": 9, \"showPrice\": 12, \"images\": []}");
		LoginTest.tap(search.getModuleLayout(), "search_btn");
		waitFor(() -> rows.getAdapter().getCount() == 1);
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
		LoginTest.login(HomeScreensTest.tapCell(home, "我的收藏").getModuleLayout(), "13500000001", "miaomu123");
		final UIViewAcitivity empty = HomeScreensTest.tapCell(home, "收藏的苗圃");
		assertEquals(0, empty.getModuleLayout().listView.getCount());

		final UIViewAcitivity near = HomeScreensTest.tapCell(home, "附近苗圃");
		final ListView booths = BoothsTest.listView(near.getModuleLayout());
		waitFor(() -> booths.getCount() > 0);
		pause();
		booths.performItemClick(booths.getChildAt(0), 0, 0);
		final QiPeiMerchantModule booth = (QiPeiMerchantModule) next(near).getModuleLayout();
		waitFor(() -> booth.favoriteRequestComeBack);
		pause();
		HomeScreensTest.find(booth, "收藏").performClick();
		waitFor(() -> "4003".equals(server.collection(MIAOMU, "13500000001", "LazyBossBoothFavorite")));

		// pulled down, the open list shows it
		final MMFavoriteBoothModule list = (MMFavoriteBoothModule) empty.getModuleLayout();
		drag(list.listView, 100, 600);
		waitFor(() -> texts(list).contains("西湖盆景园"));
		pause();
		list.listView.performItemClick(list.listView.getChildAt(0), 0, 0);
		assertTrue(next(empty).getModuleLayout() instanceof QiPeiMerchantModule);

		// taken off on the booth page, the next refresh says there are none
		pause();
		HomeScreensTest.find(booth, "已收藏").performClick();
		waitFor(() -> "".equals(server.collection(MIAOMU, "13500000001", "LazyBossBoothFavorite")));
		pause();
		drag(list.listView, 100, 600);
		waitFor(() -> texts(list).contains("暂无收藏的内容"));
	}

	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, toY, 0));
	}
}
