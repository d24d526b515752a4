/*
 * Sets the entry's label and icon. On displayNextUi, calls MousekeTools.displayNextUi with code
 * 100100, SpotLiveEngine.userInfo and the context, leaving the other arguments null or empty.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * Opens the about page of the app.
 */
public class UserInfoFuctionAbout extends UserInfoFuctionMain {

	public UserInfoFuctionAbout(Context context) {
		super(context);
		fuctionName = "关于";
		initFunctionDrawable(context, A.Y("R.drawable.about_app"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		MousekeTools.displayNextUi(null, null, 100100, "", null, SpotLiveEngine.userInfo, context);
	}
}
