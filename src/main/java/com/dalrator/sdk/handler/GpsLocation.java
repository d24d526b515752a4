/*
 * Wraps the first last-known fix that the device's location providers report, and exposes its
 * coordinates as text. The static factory is the only way to get an instance, so every instance
 * holds a non-null Location.
 */
package com.dalrator.sdk.handler;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The last known position of the device, as strings.
 */
public class GpsLocation {

	private final Location location;

	private GpsLocation(Location location) {
		this.location = location;
	}

	public static GpsLocation lastKnown(Context context) {
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// getProviders(true) lists only enabled providers. The loop returns the first one that
			// has a cached fix, so null comes back when none has one, and callers must check for
			// it.
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null)
					return new GpsLocation(l);
			}
		} catch (SecurityException e) {
		}
		// Also reached when the location permission is missing, because the SecurityException is
		// caught just above.
		return null;
	}

	public String getLatitude() {
		// String.valueOf of a double, so 12.5 becomes "12.5".
		return String.valueOf(location.getLatitude());
	}

	public String getLongitude() {
		return String.valueOf(location.getLongitude());
	}
}
