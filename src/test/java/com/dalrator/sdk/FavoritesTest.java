/*
 * Covers favourite booths from end to end. It logs in through the favourites screen, opens a
 * nearby booth from the home page, taps the booth page's favourite toggle, and compares the
 * server's stored collection with the favourites list. The stored value is a comma-joined string
 * of ids: adding a booth appends its id, and removing the last one leaves an empty string.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.merchants.FavoriteBoothModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;

public class FavoritesTest extends AppTestBase {

	static UIViewAcitivity openFavorites(SpotliveTabBarRootActivity home) throws Exception {
		return HomeScreensTest.tapCell(home, "我的收藏");
	}

	/** The home page, logged in on the favourites' login form as the seed's user. */
	static SpotliveTabBarRootActivity loggedInHome() throws Exception {
		SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		// Opening favourites while logged out shows a login form, so logging in on that screen's
		// module logs the whole home in.
		LoginTest.login(openFavorites(home).getModuleLayout(), "13600000001", "qipei123");
		return home;
	}

	@Test
	public void aFavouriteBoothIsAddedListedAndRemoved() throws Exception {
		BoothsTest.placeDevice();
		SpotliveTabBarRootActivity home = loggedInHome();
		UIViewAcitivity list = HomeScreensTest.tapCell(home, "附近商家");
		waitFor(() -> BoothsTest.listView(list.getModuleLayout()).getCount() > 0);
		UIViewAcitivity booth = BoothsTest.openFirstBooth(list);
		final QiPeiMerchantModule page = (QiPeiMerchantModule) booth.getModuleLayout();
		// The tap waits until the page's favourite state has come back, so the button already
		// shows the booth's current state.
		waitFor(() -> page.favoriteRequestComeBack);

		pause();
		HomeScreensTest.find(page, "收藏").performClick();
		// The first booth's id is the only entry stored for the user, and the page's label
		// switches to favourited.
		waitFor(() -> "3001".equals(server.collection("QIPEI_SECRET_KEY", "13600000001", "LazyBossBoothFavorite")));
		assertTrue(texts(page).contains("已收藏"));
		final UIViewAcitivity favorites = openFavorites(home);
		assertTrue(favorites.getModuleLayout() instanceof FavoriteBoothModule);
		waitFor(() -> texts(favorites.getModuleLayout()).contains("西湖汽配城"));

		pause();
		// The same toggle, now labelled as favourited, removes the booth and leaves the stored
		// string empty.
		HomeScreensTest.find(page, "已收藏").performClick();
		waitFor(() -> "".equals(server.collection("QIPEI_SECRET_KEY", "13600000001", "LazyBossBoothFavorite")));
		final UIViewAcitivity again = openFavorites(home);
		waitFor(() -> texts(again.getModuleLayout()).contains("暂无收藏"));
		// A fresh favourites screen shows its empty placeholder and has no rows.
		assertEquals(0, ((ListView) again.getModuleLayout().listView).getCount());
	}

	@Test
	public void aSecondFavouriteKeepsTheFirst() throws Exception {
		BoothsTest.placeDevice();
		SpotliveTabBarRootActivity home = loggedInHome();
		final UIViewAcitivity list = HomeScreensTest.tapCell(home, "附近商家");
		waitFor(() -> BoothsTest.listView(list.getModuleLayout()).getCount() > 0);
		// Opens the first and then the second booth, favouriting each one. The expected string
		// grows from "3001" to "3001,3003", which shows that a second favourite is appended rather
		// than replacing the first.
		for (int row = 0; row < 2; row++) {
			ListView rows = BoothsTest.listView(list.getModuleLayout());
			pause();
			// The list is read again on each pass, and the row is clicked through its child view
			// and position.
			rows.performItemClick(rows.getChildAt(row), row, 0);
			UIViewAcitivity booth = next(list);
			final QiPeiMerchantModule page = (QiPeiMerchantModule) booth.getModuleLayout();
			waitFor(() -> page.favoriteRequestComeBack);
			pause();
			HomeScreensTest.find(page, "收藏").performClick();
			final String expected = row == 0 ? "3001" : "3001,3003";
			waitFor(() -> expected.equals(server.collection("QIPEI_SECRET_KEY", "13600000001", "LazyBossBoothFavorite")));
		}
	}

	@Test
	public void withoutLoginTheFavouritesShowTheLoginForm() throws Exception {
		UIViewAcitivity favorites = openFavorites(HomeScreensTest.startHome());
		// Without a session the login submit button is shown and the booth list stays empty.
		assertTrue(favorites.getModuleLayout().findViewById(A.Y("R.id.login_ui_submit")).isShown());
		assertEquals(0, favorites.getModuleLayout().listView.getCount());
	}
}
