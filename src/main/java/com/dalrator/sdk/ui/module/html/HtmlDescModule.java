/*
 * Opens a web view on the cms page for uid, with the headers from DalratorLoginAdapter, under a
 * fixed title. clearChildMemery tears the view down again.
 */
package com.dalrator.sdk.ui.module.html;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.ProgressWebView;

/**
 * Shows the html page of uid (set by the caller before opening), as the cms serves it.
 */
public class HtmlDescModule extends SpotliveModule {

	public static String uid;

	ProgressWebView webView;

	public HtmlDescModule(Context context) {
		super(context);
	}

	@Override
	public void setAndStart(AyTransaction trans) {
		super.setAndStart(trans);
		setTitle("购买须知");
		webView = new ProgressWebView(context.getApplicationContext(), null);
		currentLayout.addView(webView, params);
		MousekeTools.initWebView(webView, context, true);
		// uid is read only here, when the module starts, so it must be set first; a null uid goes
		// into the URL as the text "null".
		webView.loadUrl(DalratorConfSetting.CurrentHost + "/zapp/cms/h5?uid=" + uid,
				DalratorLoginAdapter.getWebViewHeaders());
	}

	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		// The base cleanup runs first, then the view and its parent go to clearWebView.
		MousekeTools.clearWebView(webView, currentLayout);
	}
}
