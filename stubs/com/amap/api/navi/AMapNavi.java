// Stand-in for AMap navigation (com.amap.api.navi.AMapNavi): the served navi-3dmap 10.0.800 jar has
// no DrivingAvoidCongestion and its getInstance throws a checked exception the callers don't catch,
// so it can't serve these files. No route is planned, so navigation never starts.
package com.amap.api.navi;

import android.content.Context;

public class AMapNavi {

	public static final int DrivingAvoidCongestion = 4;

	private static AMapNavi instance;

	/** The strategy of the last navigation asked for, for tests; -1 when none was. */
	public int lastStrategy = -1;

	public static synchronized AMapNavi getInstance(Context context) {
		if (instance == null)
			instance = new AMapNavi();
		return instance;
	}

	/** Without a calculated route there is nothing to follow: false. */
	public boolean startNavi(int strategy) {
		lastStrategy = strategy;
		return false;
	}
}
