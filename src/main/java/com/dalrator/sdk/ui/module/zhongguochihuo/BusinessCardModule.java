/*
 * Shows one item's description as HTML in a web view placed under a slide view, padded by a
 * fraction of the screen width. setAndStart builds the layout after the base class has handled the
 * transaction. updateList then fetches the first item of type "4" for that transaction and loads
 * its description into the web view. Pause, resume and recycle reach the web view only once it has
 * been built.
 */
package com.dalrator.sdk.ui.module.zhongguochihuo;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.SlideViewModule;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import java.util.List;

public class BusinessCardModule extends SpotliveModule {
	private ProgressWebView descWeb;
	LinearLayout webviewLayout;
	/**
	 * Padding in pixels on all four sides of the web view container: screen width over 40 with
	 * integer division, so a 1080-pixel screen gives 27.
	 */
	private int webPad = 0;

	public BusinessCardModule(Context context) {
		super(context);
		slideViewModule = new SlideViewModule(context);
		slideViewModule.setPadding(0, 0, 0, 0);
		webPad = SpotliveTabBarRootActivity.getScreenWidth() / 40;
	}

	/**
	 * Returns the first matching item, or null when the lookup gives null or an empty list.
	 */
	private Item initItem() {
		List list = MousekeTools.getItemsFromType(transaction
				.getTransactionId(), "4", 0);
		return (Item) ((list != null && list.size() > 0) ? list.get(0) : null);
	}

	private void initMainLayout() {
		webviewLayout = (LinearLayout) View.inflate(context,
				A.Y("R.layout.business_card"), null);
		webviewLayout.setPadding(webPad, webPad, webPad, webPad);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		hasSlideCurrentLayout = new LinearLayout(context);
		hasSlideCurrentLayout.setOrientation(VERTICAL);
		currentLayout.addView(hasSlideCurrentLayout, params);
		hasSlideCurrentLayout.addView(slideViewModule, lp);

		descWeb = new ProgressWebView(context.getApplicationContext(), null);
		MousekeTools.initWebView(descWeb, context, false);
		webviewLayout.addView(descWeb);
		hasSlideCurrentLayout.addView(webviewLayout);
	}

	/**
	 * A null item leaves the web view as it was.
	 */
	private void setViewValue(Item item) {
		if (item != null) {
			MousekeTools.loadDataWithBaseURL(descWeb, Item
					.getShowDescFromItem(item, context, webPad));
		}
	}

	@Override
	public void ayRecycle() {
		super.ayRecycle();
		// The web view cache is cleared even if descWeb was never built, but the view itself is
		// torn down only when it exists.
		MousekeTools.clearWebViewCache(context);
		if (null != descWeb)
			MousekeTools.clearWebView(descWeb, webviewLayout);
	}

	@Override
	public void setAndStart(AyTransaction transaction) {
		// The slide is hidden before the base class starts, and the layout is built only
		// afterwards.
		showSlide(false);
		super.setAndStart(transaction);
		initMainLayout();
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		if (null != descWeb)
			descWeb.onPause();
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (null != descWeb)
			descWeb.onResume();
	}

	@Override
	public void updateList() {
		super.updateList();
		// descWeb is created only in initMainLayout, so this relies on setAndStart having run
		// first.
		item = initItem();
		setViewValue(item);
	}
}
