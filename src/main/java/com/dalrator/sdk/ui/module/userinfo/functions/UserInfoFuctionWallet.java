/*
 * Sets its label and icon. On displayNextUi, asks MousekeTools.displayNextUi for code 100111,
 * passing SpotLiveEngine.userInfo and the context.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * Opens the wallet.
 */
public class UserInfoFuctionWallet extends UserInfoFuctionMain {

	public UserInfoFuctionWallet(Context context) {
		super(context);
		fuctionName = "我的钱包";
		initFunctionDrawable(context, A.Y("R.drawable.wallet_icon"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		MousekeTools.displayNextUi(null, null, 100111, "", null, SpotLiveEngine.userInfo, context);
	}
}
