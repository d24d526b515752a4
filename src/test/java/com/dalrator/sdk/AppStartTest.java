package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

	@Test
	public void startShowsHomePageOfTheKeysTenant() throws Exception {
		final SpotliveTabBarRootActivity activity = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains("发动机配件"));
		System.out.println(texts(activity.getWindow().getDecorView()));
		assertEquals("QIPEI_SECRET_KEY", SpotLiveEngine.SecretKey);
		assertTrue(MousekeTools.getAllItems(DalratorConfSetting.HomePageId).size() > 0);
		waitFor(() -> "zh".equals(SpotLiveEngine.userInfo.getString(DalratorConfSetting.appLang, null)));
		assertEquals(0, DalratorConfSetting.map_state);
		assertTrue(activity.getSharedPreferences("gethost", Context.MODE_PRIVATE).getString("ay_state_from_server", "").contains("CN"));
	}
}
