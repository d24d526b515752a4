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
	/**
	 * The place of a route's point: its position and province, city and district.
	 */
	public double latitude;
	public double longitude;
	public String province = "";
	public String city = "";
	public String district = "";

	JSONObject toJson() throws JSONException {
		return new JSONObject().put("firstname", firstname).put("lastname", lastname).put("phone", phone).put("street", street).put("street2", street2)
				.put("latitude", latitude).put("longitude", longitude).put("province", province).put("city", city)
				.put("district", district);
	}

	/**
	 * The contact's name: the first name where one was given, else the last name.
	 */
	public String getShowName() {
		return firstname == null || firstname.isEmpty() ? lastname : firstname;
	}

	public static SuyunSingleAddressInfo getAddress(JSONObject o) {
		SuyunSingleAddressInfo info = new SuyunSingleAddressInfo();
		info.firstname = o.optString("firstname");
		info.lastname = o.optString("lastname");
		info.phone = o.optString("phone");
		info.street = o.optString("street");
		info.street2 = o.optString("street2");
		info.latitude = o.optDouble("latitude", 0);
		info.longitude = o.optDouble("longitude", 0);
		info.province = o.optString("province");
		info.city = o.optString("city");
		info.district = o.optString("district");
		return info;
	}
}
