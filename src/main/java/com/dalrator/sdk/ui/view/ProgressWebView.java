/*
 * A web view that keeps a horizontal progress bar over its top edge, fed by its own chrome client;
 * the bar hides at 100 and shows again for the next load.
 */
package com.dalrator.sdk.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

/**
 * A web view with a thin bar at its top that shows how far the page has loaded.
 */
public class ProgressWebView extends WebView {

	private final ProgressBar progressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Six pixels high at x 0, y 0, using the web view's absolute layout params.
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				progressBar.setVisibility(newProgress == 100 ? GONE : VISIBLE);
			}
		});
	}
}
