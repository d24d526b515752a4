/*
 * A user-info menu entry labelled with a fixed string, which gets an icon unless
 * currentAppIsToubiaobao reports true. Selecting it runs the base displayNextUi first and then
 * calls MousekeTools.displayNextUi with code 10102.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

public class UserInfoAboutOfHtml extends UserInfoFuctionMain {

	public UserInfoAboutOfHtml(Context context) {
		super(context);
		fuctionName = "关于我们";
		int drawable = A.Y("R.drawable.about_md");
		if (!CurrentApp.currentAppIsToubiaobao())
			initFunctionDrawable(context, drawable);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// With no transaction, only the base class's displayNextUi runs.
		if (transaction != null) {
			MousekeTools.displayNextUi(transaction.getTransactionId(),
					transaction.getParentId(), 10102, "", null,
					SpotLiveEngine.userInfo, context);
		}
	}

}
