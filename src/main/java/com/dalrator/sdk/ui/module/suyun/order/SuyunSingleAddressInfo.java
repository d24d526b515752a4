package com.dalrator.sdk.ui.module.suyun.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receiving address as an order carries it.
 */
public class SuyunSingleAddressInfo {

	public String firstname;
	public String lastname;
	public String phone;
	public String street;
	public String street2;

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("firstname", firstname).put("lastname", lastname).put("phone", phone).put("street", street).put("street2", street2);
	}

	/**
	 * The contact's name: the first name where one was given, else the last name.
	 */
	public String getShowName() {
		return firstname == null || firstname.isEmpty() ? lastname : firstname;
	}

	static SuyunSingleAddressInfo getAddress(JSONObject o) {
		SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
		info.firstname = o.optString("firstname");
		info.lastname = o.optString("lastname");
		info.phone = o.optString("phone");
		info.street = o.optString("street");
		info.street2 = o.optString("street2");
		return info;
	}
}
