package com.dalrator.sdk.tools.merchants;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One address of a booth: its contact, street and position (latitude and longitude as text).
 */
public class MerchantsAddress {

	public String firstname;
	public String contactTelephone;
	public String province;
	public String city;
	public String streetAddress;
	public String latitude;
	public String longitude;
	/**
	 * A second number to call.
	 */
	public String otherTelephone;
	private String[] businessHours;

	static List<MerchantsAddress> getAddresses(JSONArray array) {
		List<MerchantsAddress> list = new ArrayList<MerchantsAddress>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject o = array.optJSONObject(i);
			if (o == null)
				continue;
			MerchantsAddress address = new MerchantsAddress();
			address.firstname = o.optString("firstname");
			address.contactTelephone = o.optString("contactTelephone");
			address.province = o.optString("province");
			address.city = o.optString("city");
			address.streetAddress = o.optString("streetAddress");
			address.latitude = o.optString("latitude");
			address.longitude = o.optString("longitude");
			address.otherTelephone = o.optString("otherTelephone");
			address.businessHours = new String[] { o.optString("amOpen", "-1"), o.optString("amClose", "-1"),
					o.optString("pmOpen", "-1"), o.optString("pmClose", "-1") };
			list.add(address);
		}
		return list;
	}

	public String getContactName() {
		return firstname;
	}

	/**
	 * The opening hours {amOpen, amClose, pmOpen, pmClose} ("H:mm"), "-1" for each one not given.
	 */
	public static String[] getBusinessHours(MerchantsAddress address) {
		return address.businessHours.clone();
	}
}
