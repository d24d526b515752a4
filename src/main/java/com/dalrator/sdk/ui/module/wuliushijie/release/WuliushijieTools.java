package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.adapter.DalratorLoginAdapter;
import com.dalrator.sdk.engine.CurrentApp;
import com.dalrator.sdk.helpers.UserInfo;

/**
 * Wuliushijie (logistics world) helpers.
 */
public class WuliushijieTools {

	/**
	 * In the Wuliushijie app, the logged-in user is a driver.
	 */
	public static boolean isSijiOnWuliushijie() {
		if (!CurrentApp.currentAppIsWuliushijie())
			return false;
		UserInfo user = DalratorLoginAdapter.getUserInfoFromLocal();
		return user != null && user.isSijiInWLSJ();
	}
}
