/*
 * Keeps one process-wide SharedPreferences file for ints and strings. init must run before any
 * getter or commit; until then preferences is null and they throw NullPointerException.
 */
package com.dalrator.sdk.tools;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

	private static SharedPreferences preferences;

	public static void init(Context context) {
		// Only the first call opens the file. It uses the application context, so the static field
		// keeps no activity alive.
		if (preferences == null)
			preferences = context.getApplicationContext().getSharedPreferences("dalrator_preference", Context.MODE_PRIVATE);
	}

	public static int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public static void commitInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public static String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public static void commitString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
