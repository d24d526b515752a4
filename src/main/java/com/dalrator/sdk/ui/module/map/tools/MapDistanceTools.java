/*
 * Static helpers built on AMapUtils.calculateLineDistance, which gives metres as a float: one
 * orders nearby drivers by their distance to a point, the other formats the distance between two
 * points as kilometres.
 */
package com.dalrator.sdk.ui.module.map.tools;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.dalrator.sdk.ui.module.wuliushijie.release.WLSJ_DriverNearBy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Distances between points, by AMap's straight-line distance.
 */
public class MapDistanceTools {

	/**
	 * The users near by, nearest to the point first.
	 */
	public static List getWLSJ_DriversByOrder(List drivers, final LatLng point) {
		// Sorts a copy, so the caller's list keeps its order; a null list throws here from the
		// ArrayList constructor.
		List<WLSJ_DriverNearBy> list = new ArrayList<WLSJ_DriverNearBy>(drivers);
		Collections.sort(list, new Comparator<WLSJ_DriverNearBy>() {
			public int compare(WLSJ_DriverNearBy a, WLSJ_DriverNearBy b) {
				return Float.compare(AMapUtils.calculateLineDistance(point, new LatLng(a.lat, a.lon)),
						AMapUtils.calculateLineDistance(point, new LatLng(b.lat, b.lon)));
			}
		});
		return list;
	}

	/**
	 * The distance between the points in kilometres, with two decimals.
	 */
	public static String diskmBetween2Points(LatLng from, LatLng to) {
		// Dividing metres by 1000 gives kilometres, so 1234.5 m becomes "1.23"; String.format uses
		// the default locale, so the decimal mark may be a comma.
		return String.format("%.2f", AMapUtils.calculateLineDistance(from, to) / 1000);
	}
}
