/*
 * Builds a plain-text ACTION_SEND intent carrying the app_name string and opens the system
 * chooser, titled with the entry's name, where the user picks the receiving app.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;
import android.content.Intent;

import com.dalrator.sdk.engine.A;

/**
 * Shares the app's name with the apps that take text.
 */
public class UserInfoFuctionShareApp extends UserInfoFuctionMain {

	public UserInfoFuctionShareApp(Context context) {
		super(context);
		fuctionName = "分享应用";
		initFunctionDrawable(context, A.Y("R.drawable.share_app"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, context.getString(A.Y("R.string.app_name")));
		context.startActivity(Intent.createChooser(send, fuctionName));
	}
}
