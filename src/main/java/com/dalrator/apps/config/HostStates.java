/*
 * Holds the location details read from a host probe's JSON reply; parse fills the four fields and
 * the getters return them as stored.
 */
package com.dalrator.apps.config;

import org.json.JSONObject;

/**
 * The states the host probe answers with: host, country, city and region.
 */
public class HostStates {

	private String host;
	private String country;
	private String city;
	private String region;

	/**
	 * Text that is no JSON object gives states with every value null.
	 */
	public static HostStates parse(String json) {
		HostStates states = new HostStates();
		try {
			// When the text is not a JSON object, the constructor throws here before any field is
			// set, so every field stays null.
			JSONObject o = new JSONObject(json);
			// optString with a null fallback leaves a field null when its key is missing, and
			// returns a non-string value, such as a number, as its text.
			states.host = o.optString("host", null);
			states.country = o.optString("country", null);
			states.city = o.optString("city", null);
			states.region = o.optString("region", null);
		} catch (Exception e) {
		}
		return states;
	}

	public String getHost() {
		return host;
	}

	public String getCountry() {
		return country;
	}

	public String getCity() {
		return city;
	}

	public String getRegion() {
		return region;
	}
}
