/*
 * A user-info menu entry that sets its label, and its icon unless currentAppIsToubiaobao is true.
 * On selection it runs the base displayNextUi and then calls MousekeTools.displayNextUi with code
 * 10103.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoAsAMember extends UserInfoFuctionMain {

	public UserInfoAsAMember(Context context) {
		super(context);
		fuctionName = "成为会员";
		int drawable = A.Y("R.drawable.as_a_member");
		if (!CurrentApp.currentAppIsToubiaobao())
			initFunctionDrawable(context, drawable);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// The second call happens only when a transaction exists.
		if (transaction != null) {
			MousekeTools.displayNextUi(transaction.getTransactionId(),
					transaction.getParentId(), 10103, "", null,
					SpotLiveEngine.userInfo, context);
		}
	}

}
