/*
 * Sets its label and icon. On displayNextUi, passes code 10029 to MousekeTools.displayNextUi with
 * SpotLiveEngine.userInfo and the context; all other arguments stay null or empty.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * Opens the profile, the screen the page header opens.
 */
public class UserInfoFuctionPersonalData extends UserInfoFuctionMain {

	public UserInfoFuctionPersonalData(Context context) {
		super(context);
		fuctionName = "个人资料";
		initFunctionDrawable(context, A.Y("R.drawable.personal_data"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		MousekeTools.displayNextUi(null, null, 10029, "", null, SpotLiveEngine.userInfo, context);
	}
}
