/*
 * Tests how the app moves from the default tenant key to another one. There are three routes:
 * picking a row in the home screen's country list, picking a row whose key is unknown, and
 * accepting a switch dialog that the server asks for. A switch counts as done only when the
 * engine's live key and the stored uni_key setting agree, and a restarted home screen shows that
 * tenant's cell. Screens are opened by replaying each started intent into a fresh activity.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.ScannedCodeModule;
import com.dalrator.sdk.ui.module.SwitchViewModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SwitchAppTest extends AppTestBase {

	/** Opens the country list from its home cell and taps the row with the given title. */
	private UIViewAcitivity chooseCountry(String row) throws Exception {
		// The country list is the first child of the module's current layout on the screen that
		// this home cell opens.
		UIViewAcitivity countries = HomeScreensTest.tapCell(HomeScreensTest.startHome(), "汽配选择地区");
		ListView list = (ListView) countries.getModuleLayout().currentLayout.getChildAt(0);
		pause();
		// Every row whose item text equals the given title gets clicked, with its position also
		// passed as the id. If no row matches, nothing is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (row.equals(String.valueOf(list.getAdapter().getItem(i))))
				list.performItemClick(list, i, i);
		// The click starts a new activity, and its intent is replayed into a UIViewAcitivity so
		// the chosen screen actually runs.
		return Robolectric.buildActivity(UIViewAcitivity.class, UserPageTest.nextStarted(countries)).setup().get();
	}

	/**
	 * Checks both the engine's key and the stored setting, then starts home from the restart
	 * intent and waits until the expected cell text appears.
	 */
	private static void assertHomeOf(String key, Intent restart, String homeCell) throws Exception {
		assertEquals(key, SpotLiveEngine.SecretKey);
		assertEquals(key, MousekeTools.getAppSettingHandler().readSingleSettingWithKey("uni_key", "dalrator").getValue());
		final SpotliveTabBarRootActivity home = Robolectric.buildActivity(SpotliveTabBarRootActivity.class, restart).setup().get();
		waitFor(() -> texts(home.getWindow().getDecorView()).contains(homeCell));
	}

	@Test
	public void countryListSwitchesToTheOtherTenant() throws Exception {
		UIViewAcitivity found = chooseCountry("中国·苗木通");
		assertTrue(found.getModuleLayout() instanceof SwitchViewModule);
		assertEquals("苗木通", found.getModuleLayout().getTitle());
		// The second child of the switch screen's layout is clicked next as its confirm button.
		pause();
		((Button) found.getModuleLayout().currentLayout.getChildAt(1)).performClick();
		assertHomeOf("MIAOMU_SECRET_KEY", UserPageTest.nextStarted(found), "乔木");
	}

	@Test
	public void unknownKeyEndsOnTheScannedCodeScreen() throws Exception {
		UIViewAcitivity shown = chooseCountry("未开通地区");
		assertTrue(shown.getModuleLayout() instanceof ScannedCodeModule);
		assertTrue(texts(shown.getModuleLayout()).toString().contains("UNKNOWN_SECRET_KEY"));
		// The default key stays in force when the picked key is unknown.
		assertEquals("QIPEI_SECRET_KEY", SpotLiveEngine.SecretKey);
	}

	@Test
	public void serverSwitchStatesAskAndSwitch() throws Exception {
		// The message given here is the text the dialog must show, as asserted below.
		server.setSwitchTo("QIPEI_SECRET_KEY", "MIAOMU_SECRET_KEY", "您所在地区由苗木通服务");
		SpotliveTabBarRootActivity home = HomeScreensTest.startHome();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("您所在地区由苗木通服务", shadowOf(dialog).getMessage().toString());
		// Only the positive button triggers the switch and the restart checked next.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertHomeOf("MIAOMU_SECRET_KEY", UserPageTest.nextStarted(home), "乔木");
	}
}
