package com.fenlara.lib.util;

import android.content.Context;

/**
 * Stand-in for the analytics service, which is not part of this project: it only logs what would
 * be sent.
 */
public class Tracking {
	private static final String TAG = "Tracking";

	/**
	 * Writes one debug log line per call, with millis as given.
	 */
	public static void timingDbGen(long millis, Context context) {
		Log.d(TAG, "Database generated in " + millis + " ms");
	}
}
