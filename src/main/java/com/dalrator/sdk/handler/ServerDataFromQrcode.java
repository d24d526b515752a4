/*
 * Holds what the server returns about an app as public fields, each with a getter that returns it
 * unchanged. Nothing here parses or checks the values.
 */
package com.dalrator.sdk.handler;

import com.dalrator.myapp.info.AppInfo;

/**
 * An app's identity and settings as the server gives them for its key.
 */
public class ServerDataFromQrcode {

	public String disabled;
	public String version;
	public String google_play_url;
	public String modify_time;
	public String secretKey;
	public String app_id;
	public String server_name;
	public String description;
	/**
	 * The only field that is not a String. It holds an AppInfo object as given.
	 */
	public AppInfo appUpdate;

	public String getDisabled() {
		return disabled;
	}

	public String getVersion() {
		return version;
	}

	public String getGoogle_play_url() {
		return google_play_url;
	}

	public String getModify_time() {
		return modify_time;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public String getApp_id() {
		return app_id;
	}

	public String getServer_name() {
		return server_name;
	}

	public String getDescription() {
		return description;
	}

	public AppInfo getAppUpdate() {
		return appUpdate;
	}
}
