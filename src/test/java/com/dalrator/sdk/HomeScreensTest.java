/*
 * These Robolectric tests drive the home screen under the default tenant and hold tap helpers that
 * the other test classes reuse. startHome builds the tab-bar root activity and waits for a known
 * cell title to show. The helpers find a view by its exact text with a depth-first walk, click it
 * or its parent, and hand back the controller of the activity that opens. The tests then check
 * which module class the opened screen holds and what its web views were given. The last test
 * checks that a differing style stamp leads to the style file being written and the stored stamp
 * being replaced.
 */
package com.dalrator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.webkit.WebView;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.AnotherWebViewModule;
import com.dalrator.sdk.ui.module.task.UpdateHtmlStyleTask;
import com.dalrator.sdk.ui.module.AboutDalratorModule;
import com.dalrator.sdk.ui.module.AboutOfHtmlModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;

public class HomeScreensTest extends AppTestBase {

	static SpotliveTabBarRootActivity startHome() throws Exception {
		// The activity is set up before the wait, so callers get a home screen whose cells are
		// already laid out rather than an empty window. The wait holds until some text in the
		// window equals the first cell's title.
		final SpotliveTabBarRootActivity activity = Robolectric.buildActivity(SpotliveTabBarRootActivity.class).setup().get();
		waitFor(() -> texts(activity.getWindow().getDecorView()).contains("发动机配件"));
		return activity;
	}

	/** Taps the image above a cell's title, as a user taps the cell. */
	static UIViewAcitivity tapCell(Activity activity, String title) throws Exception {
		return tapCellController(activity, title).get();
	}

	/** The same, with the controller of the screen the cell opens. */
	static ActivityController<UIViewAcitivity> tapCellController(Activity activity, String title) {
		pause();
		View cell = find(activity.getWindow().getDecorView(), title);
		// The title sits in a column whose first child is the image. A title that is not found
		// gives null here, so the next line throws a NullPointerException, and a parent that is
		// not a ViewGroup makes the cast fail.
		ViewGroup column = (ViewGroup) cell.getParent();
		column.getChildAt(0).performClick();
		return nextController(activity);
	}

	/** Taps the text, as a user does. */
	static void tapText(View screen, String text) {
		pause();
		find(screen, text).performClick();
	}

	/** Taps the view that holds the text, as a user taps a tab or a labelled entry. */
	static void tapHolder(View screen, String text) {
		pause();
		((View) find(screen, text).getParent()).performClick();
	}

	/**
	 * The walk is a pre-order search that checks the view itself first and then the children in
	 * index order, so the first match in that order wins. It uses equals on the whole text, so
	 * partial text never matches, and it returns null when nothing matches.
	 */
	static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void cellOpensTheScreenOfItsType() throws Exception {
		UIViewAcitivity screen = tapCell(startHome(), "发动机配件");
		assertEquals(AboutOfHtmlModule.class, screen.getModuleLayout().getClass());
	}

	@Test
	public void htmlAboutLoadsTheItemsDescription() throws Exception {
		SpotliveModule module = tapCell(startHome(), "轮胎轮毂").getModuleLayout();
		// The web view is the first child of currentLayout. The check looks for the item's
		// description inside the data last passed to loadDataWithBaseURL, not inside a loaded URL.
		ProgressWebView web = (ProgressWebView) module.currentLayout.getChildAt(0);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("轮胎与轮毂规格大全"));
	}

	@Test
	public void aboutShowsTextAndLogoOfTheAppKey() throws Exception {
		SpotliveTabBarRootActivity activity = startHome();
		// The tab is clicked with no pause. The About module replaces the module inside the same
		// root activity, so it is read back from that activity and not from a newly started one.
		find(activity.getWindow().getDecorView(), "关于汽配").performClick();
		SpotliveModule about = activity.getModuleLayout();
		assertTrue(about instanceof AboutDalratorModule);
		assertTrue(texts(about).toString().contains("Partsmaster"));
		ImageView logo = (ImageView) about.findViewById(A.Y("R.id.current_app_logo"));
		// The logo is matched by the drawable resource it was created from, not by comparing
		// bitmaps.
		assertEquals(A.Y("R.drawable.qipei_app_logo"), shadowOf(logo.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void webPageScreenLoadsTheConfiguredLinkWithTheAppsHeaders() throws Exception {
		SpotliveModule module = tapCell(startHome(), "汽配商城").getModuleLayout();
		assertTrue(module instanceof AnotherWebViewModule);
		// Here the web view sits one level deeper than in the HTML screen: it is inside a
		// container that is the first child of currentLayout.
		ShadowWebView web = shadowOf((WebView) ((ViewGroup) module.currentLayout.getChildAt(0)).getChildAt(0));
		assertEquals(DalratorConfSetting.AnotherLink, web.getLastLoadedUrl());
		// The request carries the tenant key in the Aysecret header along with the configured
		// link.
		assertEquals("QIPEI_SECRET_KEY", web.getLastAdditionalHttpHeaders().get("Aysecret"));
	}

	@Test
	public void countdownSectionShowsTheTimeLeft() throws Exception {
		final SpotliveTabBarRootActivity activity = startHome();
		// The countdown text is matched as a substring of the joined window texts, because the
		// time left changes and only its leading words stay fixed.
		waitFor(() -> texts(activity.getWindow().getDecorView()).toString().contains("还剩"));
	}

	@Test
	public void changedHtmlStyleStampDownloadsTheStyle() throws Exception {
		// An older stamp is committed before the start, so the stamp the app receives differs from
		// the stored one. After the style file holds the expected class, the stored stamp must be
		// the newer one.
		SpotLiveEngine.userInfo.edit().putString("timestamp", "1600000000").commit();
		startHome();
		final File style = new File(UpdateHtmlStyleTask.getHtmlStyleFilePath());
		// The exists check runs first, so readAllBytes is only tried once the file is there. The
		// file is decoded as UTF-8 before the class attribute is searched for.
		waitFor(() -> style.exists() && new String(Files.readAllBytes(style.toPath()), "UTF-8").contains("class=\"qipei\""));
		assertEquals("1700000500", SpotLiveEngine.userInfo.getString("timestamp", null));
	}
}
