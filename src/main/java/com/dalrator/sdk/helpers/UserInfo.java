package com.dalrator.sdk.helpers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as the user-info reply describes them.
 */
public class UserInfo {

	public String userId;
	private String phone;
	private List<String> huiyuanLevelName;

	/**
	 * Null when the text is no user-info JSON.
	 */
	public static UserInfo getUserInfo(String json) {
		try {
			JSONObject o = new JSONObject(json);
			UserInfo info = new UserInfo();
			info.userId = o.optString("userId", null);
			info.phone = o.optString("phone", null);
			JSONArray levels = o.optJSONArray("huiyuanLevelName");
			if (levels != null) {
				info.huiyuanLevelName = new ArrayList<String>();
				for (int i = 0; i < levels.length(); i++)
					info.huiyuanLevelName.add(levels.optString(i));
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * The user's member levels, null when the user has none.
	 */
	public List<String> getHuiyuanLevelName() {
		return huiyuanLevelName;
	}
}
