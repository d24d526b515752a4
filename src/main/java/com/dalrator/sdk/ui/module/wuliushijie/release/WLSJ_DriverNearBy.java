/*
 * Parses the nearby-users reply into entries, each holding a user and their coordinates.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import com.dalrator.sdk.helpers.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user near the device, as CR_search_driver_nearBy lists them: the user and where they are.
 */
public class WLSJ_DriverNearBy {

	public UserInfo user;
	public double lat;
	public double lon;

	/**
	 * The users of a JSON array text; an empty list when the text is no array.
	 */
	public static List getWLSJ_DriversNearBy(String json) {
		List list = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.optJSONObject(i);
				// Entries are skipped when they are not objects, have no "user" object, or get
				// null back from UserInfo.getUserInfo.
				UserInfo user = o == null || o.optJSONObject("user") == null ? null : UserInfo.getUserInfo(o.optJSONObject("user").toString());
				if (user == null)
					continue;
				WLSJ_DriverNearBy near = new WLSJ_DriverNearBy();
				near.user = user;
				// A missing coordinate becomes 0.
				near.lat = o.optDouble("lat", 0);
				near.lon = o.optDouble("lon", 0);
				list.add(near);
			}
		} catch (Exception e) {
		}
		return list;
	}

	/**
	 * Returns the same list as getWLSJ_DriversNearBy, under a typed name.
	 */
	public static List<WLSJ_DriverNearBy> getFriendsNearBy(String json) {
		return getWLSJ_DriversNearBy(json);
	}
}
