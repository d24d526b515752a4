/*
 * A user-info menu entry for ratings. Unlike the other entries, it sets its icon in every app.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.helpers.UserInfo;
import com.dalrator.sdk.ui.module.rate.RateTools;

public class UserInfoMySelfRatings extends UserInfoFuctionMain {

	public UserInfoMySelfRatings(Context context) {
		super(context);
		fuctionName = "评价";
		int drawable = A.Y("R.drawable.rating_sanjinxing");
		if (CurrentApp.currentAppIsSanjinxing()
				|| CurrentApp.currentAppIsSanjinxing_Driver()) {
			drawable = A.Y("R.drawable.rating_sanjinxing");
		}
		initFunctionDrawable(context, drawable);
	}

	@Override
	public void displayNextUi() {
		// After the base work, the locally stored user is read through DalratorLoginAdapter and
		// handed to RateTools.evaluation with false as its third argument.
		super.displayNextUi();
		UserInfo currentLocalUser = DalratorLoginAdapter.getUserInfoFromLocal();
		RateTools.evaluation(context, currentLocalUser, false);
	}

}
