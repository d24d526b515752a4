/*
 * Sets its label and icon. On displayNextUi, calls MousekeTools.displayNextUi with code 10048,
 * SpotLiveEngine.userInfo and the context, after the empty base call.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * Opens the agreement, the code the driver audit opens it by.
 */
public class UserInfoFuctionXieyi extends UserInfoFuctionMain {

	public UserInfoFuctionXieyi(Context context) {
		super(context);
		fuctionName = "用户协议";
		initFunctionDrawable(context, A.Y("R.drawable.xieyi_icon"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		MousekeTools.displayNextUi(null, null, 10048, "", null, SpotLiveEngine.userInfo, context);
	}
}
