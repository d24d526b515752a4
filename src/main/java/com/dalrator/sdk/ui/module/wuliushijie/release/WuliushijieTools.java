package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class WuliushijieTools {

	/**
	 * The drivers' app of Wuliushijie, one of its two keys.
	 */
	public static boolean isSijiOnWuliushijie() {
		return SpotLiveEngine.SecretKey.equals("WULIUSHIJIE_SECRET_KEY_2");
	}
}
