package com.fenlara.lib.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.Locale;

public class LocationHelper {
	private static final String TAG = "LocationHelper";

	/**
	 * Metres from the last known location to the given one; null when there is no last known
	 * location.
	 */
	public static Float getDistance(Context context, Location location) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		try {
			// Keeps the newest fix, by time, across the enabled providers.
			for (String provider : manager.getProviders(true)) {
				Location l = manager.getLastKnownLocation(provider);
				if (l != null && (last == null || l.getTime() > last.getTime())) {
					last = l;
				}
			}
		} catch (SecurityException e) {
			// Without permission the result is null, so distance sort puts such items last.
			Log.w(TAG, "No location permission: " + e.getMessage());
		}
		return last == null ? null : last.distanceTo(location);
	}

	/**
	 * Such as "850 m" and "1.2 km".
	 */
	public static String distanceToString(float metres) {
		if (metres < 1000) {
			// Rounding comes after the under-1000 test, so 999.6 m shows as "1000 m". At 1234 m
			// the result is "1.2 km", with the decimal mark of the default locale.
			return Math.round(metres) + " m";
		}
		return String.format(Locale.getDefault(), "%.1f km", metres / 1000);
	}
}
