/*
 * Turns server reply texts into app objects: a JSON array into Item objects, and a settings object
 * into a ServerDataFromQrcode with an optional AppInfo update. Parsing errors never escape. The
 * item parser keeps whatever it parsed before the error, and the settings parser returns null.
 */
package com.dalrator.sdk.tools;

import com.dalrator.myapp.info.AppInfo;
import com.dalrator.sdk.handler.ServerDataFromQrcode;

import com.dalrator.sdk.ormdb.entities.CoreData.Item;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class JsonParser {

	/**
	 * The items of a level reply (a JSON array of whole items, kind Item.completeModify); none
	 * when the text is no such array.
	 */
	public static List<Item> getNoteList(String content, int kind) {
		List<Item> items = new ArrayList<Item>();
		try {
			JSONArray array = new JSONArray(content);
			// If getJSONObject or the Item constructor throws at element i, the loop ends and
			// items 0 to i-1 are kept; e.g. a bad third element yields two items.
			for (int i = 0; i < array.length(); i++)
				items.add(new Item(array.getJSONObject(i)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * The app data of a settings reply; null when the reply is no JSON object.
	 */
	public static ServerDataFromQrcode getDataFromQrcode(String content) {
		try {
			JSONObject o = new JSONObject(content);
			ServerDataFromQrcode data = new ServerDataFromQrcode();
			// Only disabled has a non-null default, "0"; every other missing top-level field stays
			// null.
			data.disabled = o.optString("disabled", "0");
			data.version = o.optString("version", null);
			data.google_play_url = o.optString("google_play_url", null);
			data.modify_time = o.optString("modify_time", null);
			data.secretKey = o.optString("secretKey", null);
			data.app_id = o.optString("app_id", null);
			data.server_name = o.optString("server_name", null);
			data.description = o.optString("description", null);
			JSONObject update = o.optJSONObject("appUpdate");
			if (update != null) {
				data.appUpdate = new AppInfo();
				data.appUpdate.version = update.optString("version", "");
				data.appUpdate.message = update.optString("message", "");
				data.appUpdate.url = update.optString("url", "");
				// optBoolean gives false when forceUpdate is missing or is not a boolean.
				data.appUpdate.forceUpdate = update.optBoolean("forceUpdate");
			}
			return data;
		} catch (Exception e) {
			return null;
		}
	}
}
