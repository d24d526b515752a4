package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.engine.SpotLiveEngine;

public class WuliushijieTools {

	/**
	 * Route keywords read tag + startTag + start + "-" + endTag + end; a search for all goods of
	 * an app sends its searchTotal.
	 */
	public static final String searchTotal = "wuliushijie";
	public static final String searchTotal_sanjinxing = "sanjinxing_passenger";
	public static final String searchTotal_sanjinxing_driver = "sanjinxing_driver";
	public static final String totalTag_sanjinxing = searchTotal_sanjinxing + ":";
	public static final String totalTag_sanjinxing_driver = searchTotal_sanjinxing_driver + ":";
	public static final String startTag = "from:";
	public static final String endTag = "to:";

	/**
	 * The drivers' app of Wuliushijie, one of its two keys.
	 */
	public static boolean isSijiOnWuliushijie() {
		return SpotLiveEngine.SecretKey.equals("WULIUSHIJIE_SECRET_KEY_2");
	}
}
