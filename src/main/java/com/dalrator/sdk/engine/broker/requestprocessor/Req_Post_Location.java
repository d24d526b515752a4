/*
 * Builds a JSON body with lat and lon, kept as the strings the caller passes.
 */
package com.dalrator.sdk.engine.broker.requestprocessor;

public class Req_Post_Location extends Req_JsonBody {

	public Req_Post_Location(String lat, String lon) {
		put("lat", lat);
		put("lon", lon);
	}
}
