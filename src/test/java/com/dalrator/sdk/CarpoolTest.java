package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.sanjinxing.SanjinxingProductSearchModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.stage.wlsj.Wlsj_EnterCityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class CarpoolTest extends AppTestBase {

	static final String PASSENGER = "SANJINXING_SECRET_KEY";
	static final String DRIVER = "SANJINXING_DRIVER_SECRET_KEY";

	static ListView list(SpotliveModule module) {
		return BoothsTest.listView(module);
	}

	/** Starts the app under the key and opens the cell of its home page. */
	UIViewAcitivity open(String key, String cell) throws Exception {
		useKey(key);
		final SpotliveTabBarRootActivity home = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		waitFor(() -> HomeScreensTest.find(home.getWindow().getDecorView(), cell) != null);
		return HomeScreensTest.tapCell(home, cell);
	}

	@Test
	public void aPassengerFindsTheDriversTripsNarrowsThemByRouteAndSeesThemOnTheMap() throws Exception {
		BoothsTest.placeDevice();
		final SpotliveModule search = open(PASSENGER, "找车").getModuleLayout();
		assertTrue(search instanceof SanjinxingProductSearchModule);
		waitFor(() -> texts(search).contains("王师傅-大众朗逸"));
		List<String> shown = texts(search);
		assertTrue(shown.toString(), shown.containsAll(List.of("2026-12-20 08:00:00", "杭州市西湖区文三路", "宁波市海曙区天一广场", "3座",
				"¥50.0", "2026-12-21 09:30:00", "已成交")));
		// the passengers' own requests are no trips
		assertFalse(shown.contains("杭州市西湖区黄龙"));

		// the route search: from 杭州市 to 宁波市
		pause();
		search.findViewById(A.Y("R.id.search_edit_txt")).performClick();
		Activity app = (Activity) search.getContext();
		ReleaseFormsTest.run(app, Wlsj_EnterCityActivity.class, s -> {
			for (int city : new int[] { 0, 1 }) {
				pause();
				((ListView) s.findViewById(A.Y("R.id.wlsj_choose_province"))).performItemClick(null, 1, 0);
				pause();
				((ListView) s.findViewById(A.Y("R.id.wlsj_choose_city"))).performItemClick(null, city, 0);
			}
		});
		waitFor(() -> !texts(search).contains("2026-12-21 09:30:00"));
		assertTrue(texts(search).contains("2026-12-20 08:00:00"));

		// the title button shows the trips near the device on the map
		pause();
		search.title_qrcode.performClick();
		waitFor(() -> HomeScreensTest.find(search, "杭州市西湖区文三路-宁波市海曙区天一广场") != null);
		assertTrue(search.findViewById(A.Y("R.id.map_pop_bottom")).isShown());
		assertFalse(list(search).isShown());
		// the trip of Nanjing is farther than 50 km
		assertEquals(null, HomeScreensTest.find(search, "南京市玄武区新街口-苏州市姑苏区观前街"));
	}
}
