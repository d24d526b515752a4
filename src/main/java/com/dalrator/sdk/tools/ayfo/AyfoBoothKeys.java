/*
 * Parses a JSON array of classification entries into AyfoBoothKeys objects, each holding a title,
 * a type and one nested list. The type picks the list: when showType equals the LevelTwoSingle
 * constant, classifyData goes to AyfoBoothKeysL1.getL1s and fills l1List; any other or missing
 * type sends it to AyfoBoothKeysL2.getL2s and fills l2List.
 */
package com.dalrator.sdk.tools.ayfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AyfoBoothKeys {
	
	private static final String L2 = "LevelTwoSingle";
	private static final String L1 = "LevelOneSingle";
	
	public String showType;
	public String showTitle;
	public List l1List;
	public List l2List;
	
	/*
	*   根据 classifyType 决定 classifyData 内容
	*/
	public static List getBoothKeysList(String data){
		List list = new ArrayList();
		// Null input returns an empty list; a JSONException stops the loop, but entries added
		// before it stay in the returned list.
		if(data!=null){
			try {
				JSONArray array = new JSONArray(data);
				int length = array.length();
				for(int i = 0;i<length;i++){
					JSONObject object = array.getJSONObject(i);
					AyfoBoothKeys boothKeys = new AyfoBoothKeys();
					if(object.has("classifyTitle")){
						boothKeys.showTitle = object.getString("classifyTitle");
					}
					if(object.has("classifyType")){
						boothKeys.showType = object.getString("classifyType");
					}
					// showType has already been assigned above, so has2L sees this entry's type
					// when choosing the parser.
					if(object.has("classifyData")){
						String classifyData = object.getString("classifyData");
						if(boothKeys.has2L()){
							boothKeys.l1List = AyfoBoothKeysL1.getL1s(classifyData);
						}else{
							boothKeys.l2List = AyfoBoothKeysL2.getL2s(classifyData);
						}
					}
					list.add(boothKeys);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return  list;
	}
	
	public boolean has2L(){
		if(L2.equals(showType)){
			return true;
		}else{
			return  false;
		}
	}
}
