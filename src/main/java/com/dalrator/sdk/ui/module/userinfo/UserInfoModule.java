package com.dalrator.sdk.ui.module.userinfo;

import android.content.Context;

import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class UserInfoModule extends SpotliveModule {

	/**
	 * Set by a screen that has sent the user to log in.
	 */
	public static boolean isLogining = false;

	public UserInfoModule(Context context) {
		super(context);
	}
}
