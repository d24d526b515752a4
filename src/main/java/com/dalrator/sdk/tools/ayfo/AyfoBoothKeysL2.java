/*
 * Parses a JSON array string into flat AyfoBoothKeysL2 entries holding an action field, an action
 * value and a title; a key missing from an object leaves the matching field null.
 */
package com.dalrator.sdk.tools.ayfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoBoothKeysL2 {
	public String actionField;
	public String actionValue;
	public String showTitle;

	
	public static List getL2s(String data){
		List list = new ArrayList();
		try {
			JSONArray array = new JSONArray(data);
			int length = array.length();
			for(int i = 0;i < length;i++){
				JSONObject object = array.getJSONObject(i);
				AyfoBoothKeysL2 boothKeysL2 = new AyfoBoothKeysL2();
				if(object.has("actionField")){
					boothKeysL2.actionField = object.getString("actionField");
				}
				if(object.has("actionValue")){
					boothKeysL2.actionValue = object.getString("actionValue");
				}
				if(object.has("showTitle")){
					boothKeysL2.showTitle = object.getString("showTitle");
				}
				list.add(boothKeysL2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
}
