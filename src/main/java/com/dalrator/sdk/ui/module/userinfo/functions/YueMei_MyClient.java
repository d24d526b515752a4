/*
 * A user-info menu entry that gets an icon unless currentAppIsToubiaobao is true. Selecting it
 * clears a static field and then calls MousekeTools.displayNextUi with code 10114.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.engine.MousekeTools;
import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.yuemei.YuemeiClientModule;

public class YueMei_MyClient extends UserInfoFuctionMain {

	public YueMei_MyClient(Context context) {
		super(context);
		fuctionName = "我的客户";
		int drawbale = A.Y("R.drawable.client_yuemei");
		if (!CurrentApp.currentAppIsToubiaobao())
			initFunctionDrawable(context, drawbale);
	}

	@Override
	public void displayNextUi() {
		super.displayNextUi();
		// The static userId is nulled before the call, so no id left from an earlier use carries
		// over.
		YuemeiClientModule.userId = null;
		MousekeTools.displayNextUi(null, null, 10114, "", null,
				SpotLiveEngine.userInfo, context);
	}
}
