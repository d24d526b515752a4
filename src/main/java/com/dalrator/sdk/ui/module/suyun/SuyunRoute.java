/*
 * Holds one route as an ordered list of places. getRoute returns the live list, so
 * SuyunRouteManager fills a route by adding to it.
 */
package com.dalrator.sdk.ui.module.suyun;

import com.dalrator.sdk.ui.module.suyun.order.SuyunSingleAddressInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A saved route: its places in order, the start first.
 */
public class SuyunRoute {

	private List<SuyunSingleAddressInfo> route = new ArrayList<SuyunSingleAddressInfo>();

	public List<SuyunSingleAddressInfo> getRoute() {
		return route;
	}
}
