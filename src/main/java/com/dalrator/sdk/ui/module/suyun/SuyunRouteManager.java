/*
 * Turns a JSON array of routes into SuyunRoute objects, with each place parsed by
 * SuyunSingleAddressInfo.getAddress.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads saved routes: a JSON array of routes, each an array of places.
 */
public class SuyunRouteManager {

	public static List getRoutesFromJsonStr(String json) {
		List routes = new ArrayList();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				SuyunRoute route = new SuyunRoute();
				JSONArray places = array.getJSONArray(i);
				for (int j = 0; j < places.length(); j++)
					route.getRoute().add(SuyunSingleAddressInfo.getAddress(places.getJSONObject(j)));
				routes.add(route);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return routes;
	}
}
