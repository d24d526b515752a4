/*
 * A user-info menu entry whose icon is set in every app. On selection it calls
 * MousekeTools.displayNextUi with code 10083, passing the transaction's ids when a transaction
 * exists and nulls otherwise.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoSetting extends UserInfoFuctionMain {

	public UserInfoSetting(Context context) {
		super(context);
		fuctionName = "更多";

		int drawable = A.Y("R.drawable.more_sanjinxing");
		if (CurrentApp.currentAppIsSanjinxing()
				|| CurrentApp.currentAppIsSanjinxing_Driver()
				|| CurrentApp.currentAppIsLoveTheCity_Booth()
				|| CurrentApp.currentAppIsLanzhuanggui()
				|| CurrentApp.currentAppIsLanzhuanggui_booth()
				|| CurrentApp.currentAppIsLanzhuanggui_logistics()) {
			drawable = A.Y("R.drawable.more_sanjinxing");
		}

		initFunctionDrawable(context, drawable);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// Both branches use the same code and other arguments. They differ only in the first two
		// arguments: nulls here, or the transaction's own transaction and parent ids in the else
		// branch.
		if (transaction == null) {
			MousekeTools.displayNextUi(null, null, 10083, "", null,
					SpotLiveEngine.userInfo, context);
		} else {
			MousekeTools.displayNextUi(transaction.getTransactionId(),
					transaction.getParentId(), 10083, "", null,
					SpotLiveEngine.userInfo, context);
		}
	}

}
