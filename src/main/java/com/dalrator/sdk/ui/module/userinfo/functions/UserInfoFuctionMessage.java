/*
 * Sets only a label and icon and overrides no method, so both onClick and fuctionAction end in the
 * empty base displayNextUi.
 */
package com.dalrator.sdk.ui.module.userinfo.functions;

import android.content.Context;

import com.dalrator.sdk.engine.A;

/**
 * The messages entry; this build holds no messages screen, so a tap opens nothing.
 */
public class UserInfoFuctionMessage extends UserInfoFuctionMain {

	public UserInfoFuctionMessage(Context context) {
		super(context);
		fuctionName = "消息";
		initFunctionDrawable(context, A.Y("R.drawable.message_icon"));
	}
}
