/*
 * A user-info menu entry whose label comes from a string resource through
 * MousekeTools.getTextFromResId and whose icon is skipped when currentAppIsToubiaobao is true.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoFavoriteBooth extends UserInfoFuctionMain {

	public UserInfoFavoriteBooth(Context context) {
		super(context);
		fuctionName = MousekeTools.getTextFromResId(context,
				A.Y("R.string._my_collection_"));
		int drawable = A.Y("R.drawable.mm_favorite_booth");
		if (!CurrentApp.currentAppIsToubiaobao())
			initFunctionDrawable(context, drawable);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// Passes null transaction and parent ids with code 10108, even when a transaction is set.
		MousekeTools.displayNextUi(null, null, 10108, "", null,
				SpotLiveEngine.userInfo, context);
	}

}
