package com.dalrator.sdk.pay;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ShopOrder {

	/**
	 * A time in seconds as "yyyy-MM-dd HH:mm:ss"; the text itself when it is no number.
	 */
	public static String getStrTime(String seconds) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(Long.parseLong(seconds.trim()) * 1000));
		} catch (NumberFormatException e) {
			return seconds;
		}
	}
}
