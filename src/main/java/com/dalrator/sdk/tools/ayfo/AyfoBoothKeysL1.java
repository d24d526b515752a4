/*
 * Turns a JSON array string into AyfoBoothKeysL1 entries, each holding a no-data action field and
 * value, a title and, from the nextNevelArray key, a nested list of AyfoBoothKeysL2 built by
 * getL2s. Keys an object lacks leave the matching field null, and isChoose starts false.
 */
package com.dalrator.sdk.tools.ayfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoBoothKeysL1 {
	public String noDataActionField;
	public String noDataActionValue;
	public String showTitle;
	public List l2List;
	
	public boolean isChoose = false;
	
	public static List getL1s(String data){
		List list = new ArrayList();
		try {
			JSONArray array = new JSONArray(data);
			int length= array.length();
			for(int i = 0;i < length;i++){
				JSONObject object = array.getJSONObject(i);
				AyfoBoothKeysL1 boothKeysL1 = new AyfoBoothKeysL1();
				if(object.has("noDataActionField")){
					boothKeysL1.noDataActionField = object.getString("noDataActionField");
				}
				if(object.has("noDataActionValue")){
					boothKeysL1.noDataActionValue = object.getString("noDataActionValue");
				}
				if(object.has("showTitle")){
					boothKeysL1.showTitle = object.getString("showTitle");
				}
				if(object.has("nextNevelArray")){
					String l2data = object.getString("nextNevelArray");
					boothKeysL1.l2List = AyfoBoothKeysL2.getL2s(l2data);
				}
				list.add(boothKeysL1);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  list;
	}
}
