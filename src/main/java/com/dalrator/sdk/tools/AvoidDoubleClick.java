/*
 * One static timestamp is shared by every caller, so any counted click blocks clicks everywhere
 * for 500 ms.
 */
package com.dalrator.sdk.tools;

import android.os.SystemClock;

/**
 * A click counts only when 500 ms have passed since the last one that counted.
 */
public class AvoidDoubleClick {

	/**
	 * Starts at -1000 so the first click counts even when uptime is still under 500 ms.
	 */
	private static long lastClick = -1000;

	public static boolean clickAble() {
		long now = SystemClock.uptimeMillis();
		if (now - lastClick < 500)
			return false;
		lastClick = now;
		return true;
	}
}
