// Stand-in for the AMap location client behind MapLocationManager: the AMap location service
// can't run here, so a position is the device's last known one (GpsLocation), handed on as an
// AMapLocation without address fields; with none known the positioning fails.
package com.dalrator.sdk.ui.module.map.tools;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.dalrator.sdk.handler.GpsLocation;

public class MapLocationManager {

	public interface PositioningListener {

		void onPositionSuccess(AMapLocation amapLocation);

		void onPositionFailed();
	}

	private final Context context;

	public MapLocationManager(Context context) {
		this.context = context;
	}

	/**
	 * Positions once and tells the listener, before it returns.
	 */
	public void startAndRunOneTime(PositioningListener listener) {
		GpsLocation last = GpsLocation.lastKnown(context);
		if (last == null) {
			listener.onPositionFailed();
			return;
		}
		AMapLocation location = new AMapLocation("lastKnown");
		location.setLatitude(Double.parseDouble(last.getLatitude()));
		location.setLongitude(Double.parseDouble(last.getLongitude()));
		listener.onPositionSuccess(location);
	}
}
