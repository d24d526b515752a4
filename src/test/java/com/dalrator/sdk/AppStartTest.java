/*
 * Starts the app against the test server and checks what start-up sets: the tenant key and its app
 * id, home page items, language and map state from the location probe, a crash log sent at the
 * next start, and an offer of a newer version.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.dalrator.myapp.CrashApplication;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class AppStartTest extends AppTestBase {

	@Test
	public void startShowsHomePageOfTheKeysTenant() throws Exception {
		SpotliveTabBarRootActivity activity = HomeScreensTest.startHome();
		// The key is set when start returns; the app id, like the language, arrives later, hence
		// waitFor.
		assertEquals("QIPEI_SECRET_KEY", SpotLiveEngine.SecretKey);
		waitFor(() -> "1001".equals(SpotLiveEngine.AppId));
		assertTrue(MousekeTools.getAllItems(DalratorConfSetting.HomePageId).size() > 0);
		waitFor(() -> "zh".equals(SpotLiveEngine.userInfo.getString(DalratorConfSetting.appLang, null)));
		assertEquals(0, DalratorConfSetting.map_state);
		// The probe's country ends up in the "gethost" preferences.
		assertTrue(activity.getSharedPreferences("gethost", Context.MODE_PRIVATE).getString("ay_state_from_server", "").contains("CN"));
	}

	@Test
	public void probeOutsideChinaSetsEnglishAndTheOtherMap() throws Exception {
		// A probe outside China gives English and map_state 1, where the default probe gives zh
		// and 0.
		server.setProbeCountry("US", "New York", "NY");
		HomeScreensTest.startHome();
		waitFor(() -> "en".equals(SpotLiveEngine.userInfo.getString(DalratorConfSetting.appLang, null)));
		assertEquals(1, DalratorConfSetting.map_state);
	}

	@Test
	public void probeWithoutCountryStillSetsTheLanguage() throws Exception {
		// Even with no country the language still becomes English.
		server.setProbeCountry(null, "", "");
		HomeScreensTest.startHome();
		waitFor(() -> "en".equals(SpotLiveEngine.userInfo.getString(DalratorConfSetting.appLang, null)));
	}

	@Test
	public void crashIsWrittenThenSentAtTheNextStart() throws Exception {
		CrashApplication app = (CrashApplication) RuntimeEnvironment.getApplication();
		// The crash is handled directly, as if thrown, before start; the next start must send it
		// to the error log under this key.
		app.uncaughtException(Thread.currentThread(), new IllegalStateException("cell type missing"));
		HomeScreensTest.startHome();
		waitFor(() -> server.errorLogs("QIPEI_SECRET_KEY").toString().contains("cell type missing"));
	}

	@Test
	public void newerVersionIsOfferedAtStart() throws Exception {
		// With this key the start shows an alert naming the newer version and its note.
		useKey("MIAOMU_SECRET_KEY");
		Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("苗木通 1.1.0 新增苗木行情", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}
}
