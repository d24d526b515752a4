package com.dalrator.sdk.ui.module.suyun.order;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A receiving address as an order carries it.
 */
public class SuyunSingleAddressInfo {

	public String lastname;
	public String phone;
	public String street;
	public String street2;

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("lastname", lastname).put("phone", phone).put("street", street).put("street2", street2);
	}

	static SuyunSingleAddressInfo getAddress(JSONObject o) {
		SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
		info.lastname = o.optString("lastname");
		info.phone = o.optString("phone");
		info.street = o.optString("street");
		info.street2 = o.optString("street2");
		return info;
	}
}
