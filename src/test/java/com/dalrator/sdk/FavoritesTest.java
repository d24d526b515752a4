package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.ui.module.merchants.FavoriteBoothModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class FavoritesTest extends AppTestBase {

	@After
	public void logOut() {
		DalratorLoginAdapter.saveCookiesOnWebview("");
	}

	static UIViewAcitivity openFavorites(SpotliveTabBarRootActivity home) throws Exception {
		pause();
		return HomeScreensTest.tapCell(home, "我的收藏");
	}

	@Test
	public void aFavouriteBoothIsAddedListedAndRemoved() throws Exception {
		DalratorLoginAdapter.saveCookiesOnWebview("PHPSESSID=s1;AYCNX=online;AYSSID=u13800000000");
		BoothsTest.placeDevice();
		SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		UIViewAcitivity list = HomeScreensTest.tapCell(home, "附近商家");
		waitFor(() -> BoothsTest.listView(list.getModuleLayout()).getCount() > 0);
		UIViewAcitivity booth = BoothsTest.openFirstBooth(list);
		final QiPeiMerchantModule page = (QiPeiMerchantModule) booth.getModuleLayout();
		waitFor(() -> page.favoriteRequestComeBack);

		pause();
		HomeScreensTest.find(page, "收藏").performClick();
		waitFor(() -> "3001".equals(server.collection("QIPEI_SECRET_KEY", "u13800000000", "LazyBossBoothFavorite")));
		assertTrue(texts(page).contains("已收藏"));
		final UIViewAcitivity favorites = openFavorites(home);
		assertTrue(favorites.getModuleLayout() instanceof FavoriteBoothModule);
		waitFor(() -> texts(favorites.getModuleLayout()).contains("西湖汽配城"));

		pause();
		HomeScreensTest.find(page, "已收藏").performClick();
		waitFor(() -> "".equals(server.collection("QIPEI_SECRET_KEY", "u13800000000", "LazyBossBoothFavorite")));
		final UIViewAcitivity again = openFavorites(home);
		waitFor(() -> texts(again.getModuleLayout()).contains("暂无收藏"));
		assertEquals(0, ((ListView) again.getModuleLayout().listView).getCount());
	}

	@Test
	public void aSecondFavouriteKeepsTheFirst() throws Exception {
		DalratorLoginAdapter.saveCookiesOnWebview("PHPSESSID=s1;AYCNX=online;AYSSID=u13800000000");
		UIViewAcitivity list = BoothsTest.openBoothList();
		for (int row = 0; row < 2; row++) {
			ListView rows = BoothsTest.listView(list.getModuleLayout());
			pause();
			rows.performItemClick(rows.getChildAt(row), row, 0);
			UIViewAcitivity booth = Robolectric.buildActivity(UIViewAcitivity.class, shadowOf(list).getNextStartedActivity())
					.setup().get();
			final QiPeiMerchantModule page = (QiPeiMerchantModule) booth.getModuleLayout();
			waitFor(() -> page.favoriteRequestComeBack);
			pause();
			HomeScreensTest.find(page, "收藏").performClick();
			final String expected = row == 0 ? "3001" : "3001,3003";
			waitFor(() -> expected.equals(server.collection("QIPEI_SECRET_KEY", "u13800000000", "LazyBossBoothFavorite")));
		}
	}

	@Test
	public void withoutLoginTheFavouritesAskToLogIn() throws Exception {
		UIViewAcitivity favorites = openFavorites(HomeScreensTest.startHome());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favorites.getModuleLayout().listView.getCount());
	}
}
