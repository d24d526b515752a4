package com.dalrator.sdk.ui.module.subsidy;

import java.util.Calendar;

/**
 * Opening hours of a booth.
 */
public class MerchantsFragment {

	/**
	 * Whether the time (milliseconds) falls within the hours {"H:mm" from, "H:mm" to} of its day;
	 * hours that pass midnight (to before from) run into the next day.
	 */
	public static boolean isShift(long millis, String[] hours) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(millis);
		int now = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		int from = minutes(hours[0]), to = minutes(hours[1]);
		return from <= to ? now >= from && now <= to : now >= from || now <= to;
	}

	private static int minutes(String time) {
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
	}
}
