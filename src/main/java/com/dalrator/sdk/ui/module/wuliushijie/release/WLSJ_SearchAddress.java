/*
 * The search route that the city picker returns, parsed from JSON.
 */
package com.dalrator.sdk.ui.module.wuliushijie.release;

import org.json.JSONObject;

/**
 * A route to search: start and end place, and the date when one is set (null otherwise).
 */
public class WLSJ_SearchAddress {

	public String startAddress;
	public String endAddress;
	public String time;

	/**
	 * The route the from/to picker (Wlsj_EnterCityActivity) gives back as {"start","end"[,"time"]}.
	 */
	public static WLSJ_SearchAddress getWLSJ_SearchAddress(String json) {
		WLSJ_SearchAddress address = new WLSJ_SearchAddress();
		try {
			JSONObject o = new JSONObject(json);
			address.startAddress = o.optString("start");
			address.endAddress = o.optString("end");
			// time stays null when the key is absent, so callers can tell that no date was set.
			address.time = o.optString("time", null);
		} catch (Exception e) {
			// Text that cannot be parsed gives empty start and end places and a null time.
			address.startAddress = "";
			address.endAddress = "";
		}
		return address;
	}
}
