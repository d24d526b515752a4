/*
 * Holds the flag for a user switch and clears the product that the last user kept as their own.
 */
package com.dalrator.sdk.ui.module.yxbb;

import android.content.Context;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.ui.module.base.SpotliveModule;

public class YXBBGrowingUpModule extends SpotliveModule {

	/**
	 * Set when another user logs in, so the screen loads that user's data.
	 */
	public static boolean switchUserInfo = false;

	public YXBBGrowingUpModule(Context context) {
		super(context);
	}

	/**
	 * Forgets the product the logged-out user kept as their own.
	 */
	public static void clearMySelfProductId(Context context) {
		// commit writes the removal at once. The context parameter is not used here.
		SpotLiveEngine.userInfo.edit().remove("mySelfProductId").commit();
	}
}
