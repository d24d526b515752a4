/*
 * Parses a JSON object whose every value describes one tied relation into YuemeiShopper records
 * holding creation, tiedDate and tiedUser.
 */
package com.dalrator.sdk.ui.module.yuemei;

import com.dalrator.sdk.helpers.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class YuemeiShopper {

	/**
	 * Every top-level key counts as one shopper, and absent fields stay null. Any exception ends
	 * parsing silently and returns the records built so far, so the result is never null but may
	 * be empty or partial.
	 */
	public static List getYuemeiShoppers(String result) {
		List shoppers = new ArrayList();
		try {
			JSONObject jsonObject = new JSONObject(result);
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = jsonObject.getString(key);
				JSONObject shopperObject = new JSONObject(value);
				YuemeiShopper shopper = new YuemeiShopper();
				if (shopperObject.has("creation")) {
					shopper.creation = shopperObject.getString("creation");
				}
				if (shopperObject.has("tiedDate")) {
					shopper.tiedDate = shopperObject.getString("tiedDate");
				}
				if (shopperObject.has("tiedUser")) {
					shopper.tiedUser = UserInfo.getUserInfo(shopperObject.getString("tiedUser"));
				}
				shoppers.add(shopper);
			}
		} catch (Exception e) {
		}
		return shoppers;
	}

	public String creation;
	public String tiedDate;
	public UserInfo tiedUser;

}
