/*
 * Decides whether a booth is open from its opening hours, given as "H:mm" strings.
 * getBusinessMFState checks the morning and afternoon spans against the current time through
 * isShift. isShift reduces the time, in the device's default time zone, and both span ends to
 * minutes since midnight, with minutes parsing each string.
 */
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
		// Both ends are inclusive. For a span from 22:00 (1320) to 02:00 (120), the time 01:30
		// gives 90, which is at most 120, so it counts.
		return from <= to ? now >= from && now <= to : now >= from || now <= to;
	}

	/**
	 * "营业中" within the morning or afternoon hours {amOpen, amClose, pmOpen, pmClose} ("-1" when not
	 * given), else "休息中"; "暂无" without any hours.
	 */
	public static String getBusinessMFState(String[] hours) {
		boolean am = !hours[0].equals("-1") && !hours[1].equals("-1");
		boolean pm = !hours[2].equals("-1") && !hours[3].equals("-1");
		if (!am && !pm)
			return "暂无";
		long now = System.currentTimeMillis();
		if (am && isShift(now, new String[] { hours[0], hours[1] }) || pm && isShift(now, new String[] { hours[2], hours[3] }))
			return "营业中";
		return "休息中";
	}

	private static int minutes(String time) {
		String[] parts = time.trim().split(":");
		// "9" without minutes reads as 540, and "9:30" as 570.
		return Integer.parseInt(parts[0]) * 60 + (parts.length > 1 ? Integer.parseInt(parts[1]) : 0);
	}
}
