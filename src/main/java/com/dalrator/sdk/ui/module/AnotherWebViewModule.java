/*
 * Shows a web page inside the module. setAndStart inflates a container, adds a ProgressWebView
 * built on the application context and sets the title. It then turns
 * DalratorConfSetting.AnotherLink into webUrl before initWebView loads it. MyWebViewClient
 * dismisses the progress dialog shown at load start when the page finishes. Resume and pause are
 * passed on to the WebView, and ayRecycle clears the page and resets webTitle.
 */
package com.dalrator.sdk.ui.module;

import android.content.Context;
import android.net.http.SslError;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dalrator.myapp.ActivityReference;
import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.ResourceLookup;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.levelhandler.AyTransaction;
import com.dalrator.sdk.settings.DalratorConfSetting;
import com.dalrator.sdk.ui.module.base.SpotliveModule;
import com.dalrator.sdk.ui.view.CustomProgressDialog;
import com.dalrator.sdk.ui.view.ProgressWebView;

/**
 * Shows DalratorConfSetting.AnotherLink in a ProgressWebView, with a title taken from the static
 * webTitle.
 */
public class AnotherWebViewModule extends SpotliveModule {

	LinearLayout layout;
	CustomProgressDialog progressDialog;
	ProgressWebView webView;
	String cookies;
	String webUrl = null;

	/**
	 * Static, so it is set before the module starts. ayRecycle resets it to empty, and the next
	 * start then falls back to the string-resource title.
	 */
	public static String webTitle = "";
	public AnotherWebViewModule(Context context) {
		super(context);
	}
	@Override
	public void clearChildMemery() {
		super.clearChildMemery();
		allViewsInLayout.add(layout);
	}
	
	@Override
	public void setAndStart(AyTransaction trans) {
		
		layout = (LinearLayout) View.inflate(context, ResourceLookup.getResId("R.layout.anotherwebview"), null);
		webView = new ProgressWebView(context.getApplicationContext(), null);
		
		layout.addView(webView,params);
		currentLayout.addView(layout,params);
		if("".equals(webTitle)){
			setTitle(ResourceLookup.getResId("R.string.qipei_app_name"));
		}else{
			setTitle(webTitle);
		}
		
		String link = DalratorConfSetting.AnotherLink;
		 if(link != null){
			 if(link.length()<7){
				 webUrl = link;
			 }else{
				 String link_http = link.substring(0, 7);
				 if(link_http.equals("http://") || link_http.equals("https:/") || link.contains("market://")){
					 webUrl = link;
				 }else{
					 webUrl = "http://"+link;
				 }
				 initWebView(webView,context);
			 }
		 }

		
	}
	
	 /**
	  * Shows the dialog on the activity held by ActivityReference before loading. It turns caching
	  * off and JavaScript, zoom controls and plugins on, then loads webUrl with the headers from
	  * DalratorLoginAdapter. All cookies are removed and synced only after loadUrl has been
	  * issued.
	  */
	 private void initWebView(WebView webView,Context context) {
		 progressDialog = new CustomProgressDialog(ActivityReference.getActivityReference().get(), 0);
		progressDialog.show();
		progressDialog.setCancelable(true);
			WebSettings settings = webView.getSettings();
			settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			settings.setJavaScriptEnabled(true);
			settings.setBuiltInZoomControls(true);
			settings.setDefaultTextEncodingName("utf-8");
			settings.setPluginState(WebSettings.PluginState.ON);
			webView.setWebChromeClient(new WebChromeClient());
			webView.setWebViewClient(new MyWebViewClient(progressDialog));
			webView.loadUrl(webUrl,DalratorLoginAdapter.getWebViewHeaders());
			CookieManager.getInstance().removeAllCookie();
			CookieSyncManager.getInstance().sync();
	 }

		/**
		 * Keeps its own reference to the dialog, so the dismiss on page finish still reaches it
		 * after spotliveOnPause clears the module's field.
		 */
		private class MyWebViewClient extends WebViewClient {
	    	CustomProgressDialog progressDialog;
	    	
	    	public MyWebViewClient(CustomProgressDialog progressDialog){
	    		this.progressDialog=progressDialog;
	    	}
			/**
			 * Any SSL error cancels that load instead of letting it proceed.
			 */
			public void onReceivedSslError(WebView view, SslErrorHandler  handler, SslError error) { 
				handler.cancel();
			} 

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				progressDialog.dismiss();
			}
		}
		
	public void spotliveOnResume() {
		super.spotliveOnResume();
		if (webView != null) {
			webView.onResume();
		}
	}

	public void spotliveOnPause() {
		super.spotliveOnPause();
		progressDialog = null;
		if (webView != null) {
			webView.onPause();
		}
	}
	@Override
	public void ayRecycle() {
		super.ayRecycle();
		webTitle = "";
		if (webView != null)
			MousekeTools.clearWebView(webView, layout);
	}
}
