/*
 * A user-info menu entry that sets a fixed label, and an icon unless currentAppIsToubiaobao is
 * true. On selection it calls MousekeTools.displayNextUi with code 10113 and null transaction ids.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;

// 绑定导购
public class YueMei_shoppers extends UserInfoFuctionMain {

	public YueMei_shoppers(Context context) {
		super(context);
		fuctionName = "绑定导购";
		int drawbale = A.Y("R.drawable.shoppers_yuemei");
		if (!CurrentApp.currentAppIsToubiaobao())
			initFunctionDrawable(context, drawbale);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		MousekeTools.displayNextUi(null, null, 10113, "", null,
				SpotLiveEngine.userInfo, context);
	}

}
