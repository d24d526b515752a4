/*
 * Sets its label and icon. On displayNextUi, passes code 100112 with SpotLiveEngine.userInfo and
 * the context to MousekeTools.displayNextUi.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * Opens the order list.
 */
public class UserInfoOrderFuction extends UserInfoFuctionMain {

	public UserInfoOrderFuction(Context context) {
		super(context);
		fuctionName = "我的订单";
		initFunctionDrawable(context, A.Y("R.drawable.order_icon"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		MousekeTools.displayNextUi(null, null, 100112, "", null, SpotLiveEngine.userInfo, context);
	}
}
