/*
 * Turns an order's stored time into display text through the engine's date helper.
 */
package com.dalrator.sdk.pay;

import com.dalrator.sdk.engine.MousekeTools;

public class ShopOrder {

	/**
	 * A time in seconds as "yyyy-MM-dd HH:mm:ss"; the text itself when it is no number.
	 */
	public static String getStrTime(String seconds) {
		try {
			return MousekeTools.getDateFromTime(seconds.trim(), "yyyy-MM-dd HH:mm:ss");
		} catch (NumberFormatException e) {
			return seconds;
		}
	}
}
