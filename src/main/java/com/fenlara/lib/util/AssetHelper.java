package com.fenlara.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Keeps downloaded images, media and KML files in the external cache, one file a URL.
 */
public class AssetHelper {
	private static final String TAG = "AssetHelper";

	private static File cacheFile(Context context, String url) {
		File dir = context.getExternalCacheDir();
		// Without external storage there is no cache file, so nothing is cached and opening fails.
		if (dir == null) {
			return null;
		}
		try {
			// URL-encoding turns the whole URL into one file name, so each URL has its own file.
			// For example, "a/b?c" becomes "a%2Fb%3Fc".
			return new File(dir, URLEncoder.encode(url, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			return null;
		}
	}

	/**
	 * Downloads the URL into its cache file; a failed download leaves no file.
	 */
	public static void cacheMedia(Context context, String url) {
		File file = cacheFile(context, url);
		if (file == null) {
			return;
		}
		try {
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "Error caching " + url + ": " + e.getMessage());
			// A partial file is deleted, so cacheExists never reports a broken download.
			file.delete();
		}
	}

	public static boolean cacheExists(Context context, String url) {
		File file = cacheFile(context, url);
		return file != null && file.exists();
	}

	/**
	 * A stream of the cached KML file, cached first if missing; null when it can't be had.
	 */
	public static InputStream getItinerary(Context context, String url) {
		if (!cacheExists(context, url)) {
			cacheMedia(context, url);
		}
		try {
			// A failed download leaves no file, and with no cache directory the file is null.
			// Either way the constructor throws and null is returned.
			return new FileInputStream(cacheFile(context, url));
		} catch (Exception e) {
			Log.e(TAG, "Error opening itinerary " + url + ": " + e.getMessage());
			return null;
		}
	}

	/**
	 * Decodes the cached image off the main thread, caching it first if missing, and sets it on
	 * the view on the main thread unless the view was given another URL meanwhile. Until then, and
	 * when there is no image, the view shows the placeholder.
	 */
	public static void fetchBitmapOnThread(final Context context, final String url, final ImageView view) {
		// The tag records the latest URL asked for this view. An older request that finishes later
		// finds a different tag and leaves the image alone.
		view.setTag(url);
		// Set before the null check, so a null URL also shows the placeholder.
		view.setImageResource(R.drawable.icon_placeholder);
		if (url == null) {
			return;
		}
		new Thread(new Runnable() {
			public void run() {
				if (!cacheExists(context, url)) {
					cacheMedia(context, url);
				}
				File file = cacheFile(context, url);
				// decodeFile gives null for a file it cannot read, and the placeholder then stays.
				final Bitmap bitmap = file == null ? null : BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							if (url.equals(view.getTag())) {
								view.setImageBitmap(bitmap);
							}
						}
					});
				}
			}
		}).start();
	}

	/**
	 * True for image service URLs that take a trailing =sNNN size.
	 */
	public static boolean isUrlDensityAware(Context context, String url) {
		return url != null && (url.contains("ggpht.com") || url.contains("googleusercontent.com"));
	}
}
