/*
 * Holds the update details the server sends: the latest version, a message, a download URL and
 * whether the update is forced. getCurrentVersion reads the installed version, so a caller can
 * compare the two.
 */
package com.dalrator.myapp.info;

import android.content.Context;

/**
 * The newest version of the app the server knows, with its message and address.
 */
public class AppInfo {

	public String version;
	public String message;
	public String url;
	public boolean forceUpdate;

	public String getVersion() {
		return version;
	}

	public String getMessage() {
		return message;
	}

	public String getUrl() {
		return url;
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	/**
	 * The installed version name, "" when it can't be read.
	 */
	public String getCurrentVersion(Context context) {
		try {
			// Any failure, such as the package not being found, ends in the catch below.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
