/*
 * Shows one item's content in a progress web view under a fixed title. setAndStart stores the
 * transaction and calls showWebView, which resolves the item and creates the web view the first
 * time. It then reads a "url" field from the item's options JSON and either loads that address or
 * renders the item's description as HTML. The pause and resume hooks are passed on to the web view
 * once it exists, and clearChildMemery hands txt_desc to the inherited view list before the web
 * view is cleared.
 */
package com.dalrator.sdk.ui.module;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.ormdb.entities.CoreData.Item;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.stage.SpotliveTabBarRootActivity;
import com.dalrator.sdk.ui.stage.base.UIViewAcitivity;
import com.dalrator.sdk.ui.view.ProgressWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutOfHtmlModule extends SpotliveModule {

	public AboutOfHtmlModule(Context context) {
		super(context);
	}

	public AboutOfHtmlModule(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	TextView txt_desc;
	ProgressWebView webView;

	/**
	 * Used when the options carry no usable URL; one sixtieth of the screen width is passed as the
	 * padding value.
	 */
	private void displayCustomHtml() {
		int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
		MousekeTools.loadDataWithBaseURL(webView, Item.getShowDescFromItem(item, context, padding));
	}

	/**
	 * Adds txt_desc to the inherited allViewsInLayout list after the superclass cleanup, then
	 * clears the web view against currentLayout.
	 */
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(txt_desc);
		MousekeTools.clearWebView(webView, currentLayout);
	}

	/**
	 * The empty-string test runs before trimming, so an all-blank value comes back as "" rather
	 * than null; showWebView treats both the same. A missing "url" key or text that is not JSON
	 * throws JSONException, which is caught, so the result stays null.
	 */
	private String getStringFromJson(String info) {
		String url = null;
		try {
			JSONObject webJob = new JSONObject(info);
			if (webJob.getString("url").equals("")) {
				url = null;
			} else {
				url = webJob.getString("url");
			}
			if (url != null) {
				url = url.trim();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	@Override
	public void setAndStart(AyTransaction aTransaction) {
		this.transaction = aTransaction;
		setTitle("关于我们");
		showWebView();
	}

	private void showWebView() {
		// The item is kept in the inherited field so that displayCustomHtml can read it later;
		// with no item, nothing is shown.
		item = MousekeTools.getItemWithTransaction(transaction);
		if (item != null) {

			// The view is built only on the first call and reused afterwards. The padding is one
			// sixtieth of the screen width, for example 720 / 60 = 12 pixels on each side.
			if (webView == null) {
				int padding = SpotliveTabBarRootActivity.getScreenWidth() / 60;
				webView = new ProgressWebView(((UIViewAcitivity) ActivityReference.getActivityReference().get()).getApplicationContext(),
						null);
				currentLayout.addView(webView);
				currentLayout.setPadding(padding, padding, padding, padding);
				MousekeTools.initWebView(webView, context, true);
			}
			String url = getStringFromJson(item.getOptions());

			if (url == null || "".equals(url)) {
				displayCustomHtml();
			} else {
				// Anything shorter than seven characters cannot be checked against a
				// seven-character scheme prefix, so it falls back to the description HTML. For
				// example, a six-character value is never loaded as a URL.
				if (url.length() < 7) {
					displayCustomHtml();
				} else {
					String urlHeader = url.substring(0, 7);
					if (!(urlHeader.equals("http://") || urlHeader.equals("https:/"))) {
						url = "http://" + url;
					}
					webView.loadUrl(url);
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnPause() {
		super.spotliveOnPause();
		// webView stays null until showWebView has run with a non-null item.
		if (webView != null) {
			webView.onPause();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
	}

}
