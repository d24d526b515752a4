package com.dalrator.sdk.helpers;

import org.json.JSONObject;

/**
 * The logged-in user as the user-info reply describes them.
 */
public class UserInfo {

	public String userId;
	private String phone;

	/**
	 * Null when the text is no user-info JSON.
	 */
	public static UserInfo getUserInfo(String json) {
		try {
			JSONObject o = new JSONObject(json);
			UserInfo info = new UserInfo();
			info.userId = o.optString("userId", null);
			info.phone = o.optString("phone", null);
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public String getPhone() {
		return phone;
	}
}
