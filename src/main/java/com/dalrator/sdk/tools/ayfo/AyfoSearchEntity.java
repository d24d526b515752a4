/*
 * Parses one search configuration JSON object into an AyfoSearchEntity, reading keywords,
 * fixedKeywords and distance as strings and passing the TopOptionMenuData string to
 * AyfoBoothKeys.getBoothKeysList, which yields a list of AyfoBoothKeys.
 */
package com.dalrator.sdk.tools.ayfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AyfoSearchEntity {
	public String keywords;
	public String fixedKeywords;
	public String distance;
	public List TopOptionMenuData; //List<AyfoBoothKeys>
	
	
	public static AyfoSearchEntity getSearchEntity(String data){
		// Null or empty input returns null, while a JSON error after this point returns a partly
		// filled entity.
		if(data == null || "".equals(data)){
			return null;
		}
		
		AyfoSearchEntity searchEntity = new AyfoSearchEntity();
		try {
			JSONObject object = new JSONObject(data);
			if(object.has("keywords")){
				searchEntity.keywords = object.getString("keywords");
			}
			if(object.has("fixedKeywords")){
				searchEntity.fixedKeywords = object.getString("fixedKeywords");
			}
			if(object.has("distance")){
				searchEntity.distance = object.getString("distance");
			}
			if(object.has("TopOptionMenuData")){
				searchEntity.TopOptionMenuData = AyfoBoothKeys.getBoothKeysList(object.getString("TopOptionMenuData"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return searchEntity;
	}

}
