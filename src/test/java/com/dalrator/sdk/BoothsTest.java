package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.tools.merchants.Merchants;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.module.base.refreshlist.BoothListViewModule;
import com.dalrator.sdk.ui.module.qipeibaishitong.QiPeiMerchantModule;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class BoothsTest extends AppTestBase {

	/** The device stands by the West Lake in Hangzhou. */
	static void placeDevice() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.2590);
		here.setLongitude(120.1300);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	static UIViewAcitivity openBoothList() throws Exception {
		placeDevice();
		final UIViewAcitivity list = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "附近商家");
		waitFor(() -> listView(list.getModuleLayout()).getCount() > 0);
		return list;
	}

	static ListView listView(SpotliveModule module) {
		return (ListView) module.findViewById(A.Y("R.id.personal_space_listview"));
	}

	static List<String> boothNames(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++)
			names.add(((Merchants) list.getItemAtPosition(i)).getName());
		return names;
	}

	@Test
	public void boothListShowsTheNearBoothsNearestFirstAndARowOpensTheBoothWithItsProducts() throws Exception {
		UIViewAcitivity list = openBoothList();
		assertTrue(list.getModuleLayout() instanceof BoothListViewModule);
		ListView rows = listView(list.getModuleLayout());
		assertEquals("[西湖汽配城, 城北机油专卖, 滨江轮胎店, 萧山刹车片批发, 下沙汽车配件]", boothNames(rows).toString());

		pause();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		final UIViewAcitivity booth = Robolectric.buildActivity(UIViewAcitivity.class,
				shadowOf(list).getNextStartedActivity()).setup().get();
		assertTrue(booth.getModuleLayout() instanceof QiPeiMerchantModule);
		waitFor(() -> texts(booth.getModuleLayout()).contains("刹车盘"));
		List<String> shown = texts(booth.getModuleLayout());
		assertTrue(shown.toString(), shown.containsAll(List.of("西湖汽配城", "刹车系统", "轮胎", "陶瓷刹车片", "¥268.00")));
	}
}
