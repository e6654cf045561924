package com.fenlara.lib.util;

/**
 * The app's logging, on android.util.Log; the one-argument forms log under the app's tag.
 */
public class Log {
	/**
	 * Tag for the one-argument forms. The two-argument forms take the caller's own tag.
	 */
	private static final String TAG = "fenlara";

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, msg);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
