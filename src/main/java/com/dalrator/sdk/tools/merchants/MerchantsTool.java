/*
 * Computes straight-line distances from the device's last known GPS position to a sale address,
 * both as a count of metres and as display text. Coordinates arrive as strings on both sides and
 * are parsed on every call. The distance uses the haversine formula on a sphere.
 */
package com.dalrator.sdk.tools.merchants;

import com.dalrator.sdk.engine.SpotLiveEngine;
import com.dalrator.sdk.handler.GpsLocation;

/**
 * Distances from the device's last known position.
 */
public class MerchantsTool {

	/**
	 * Metres from the device to the address, or -1 when either position is unknown.
	 */
	public static int getIntDistanceToSaleAddress(MerchantsAddress address) {
		GpsLocation here = SpotLiveEngine.instance.readLastKnownLocation();
		// A missing location, a null text or an unparsable coordinate throws, and the catch maps
		// it to -1.
		try {
			return (int) distance(Double.parseDouble(here.getLatitude()), Double.parseDouble(here.getLongitude()),
					Double.parseDouble(address.latitude), Double.parseDouble(address.longitude));
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * "850m" under a kilometre, "3.2km" above, "" when unknown.
	 */
	public static String getDistanceToSaleAddress(MerchantsAddress address) {
		int metres = getIntDistanceToSaleAddress(address);
		if (metres < 0)
			return "";
		if (metres < 1000)
			return metres + "m";
		// For example, 3249 metres gives 3.249, shown as "3.2km"; the format follows the default
		// locale.
		return String.format("%.1fkm", metres / 1000.0);
	}

	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		// a is the haversine term. 6371000 is the Earth's mean radius in metres, so the result is
		// in metres.
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}
}
