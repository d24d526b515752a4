/*
 * Sets its label and icon. displayNextUi first calls the empty base method, then
 * MousekeTools.displayNextUi with code 10108, SpotLiveEngine.userInfo and the context.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

/**
 * Opens the favourite booths.
 */
public class UserInfoFuctionMyFavorite extends UserInfoFuctionMain {

	public UserInfoFuctionMyFavorite(Context context) {
		super(context);
		fuctionName = "我的收藏";
		initFunctionDrawable(context, A.Y("R.drawable.mm_favorite_booth"));
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		MousekeTools.displayNextUi(null, null, 10108, "", null, SpotLiveEngine.userInfo, context);
	}
}
