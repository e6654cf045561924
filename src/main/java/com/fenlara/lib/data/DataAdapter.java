package com.fenlara.lib.data;

import android.content.Context;
import android.util.Xml;

import com.fenlara.lib.util.Log;

import java.io.InputStream;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * The one DbAdapter of the process, with the lists that the screens show.
 */
public class DataAdapter extends DbAdapter {
	private static final String TAG = "DataAdapter";
	/**
	 * Type of a feed category. It lies within isList's range of 1 to 5, so a feed opens as a list.
	 */
	public static final int TYPE_RSS = 1;
	public static final int TYPE_RSS_ENTRY = 6;

	private static DataAdapter instance;

	private DataAdapter(Context context) {
		super(context);
	}

	/**
	 * Built with the context it is first given, so a SplashScreen sees the database generation.
	 */
	public static synchronized DataAdapter getInstance(Context context) {
		if (instance == null) {
			instance = new DataAdapter(context);
		}
		return instance;
	}

	/**
	 * The non-expired children of a key, or the entries of its feed for an RSS category.
	 */
	public BaseItemList getList(String key) {
		Category category = getCategory(key);
		if (category != null && category.type == TYPE_RSS) {
			// Feeds are read from the network on each call and never stored.
			return getFeed(category.url);
		}
		return getUnsortedList(key);
	}

	private BaseItemList getFeed(String url) {
		BaseItemList list = new BaseItemList();
		try {
			InputStream in = new URL(url).openStream();
			try {
				XmlPullParser xpp = Xml.newPullParser();
				xpp.setInput(in, null);
				BaseItem entry = null;
				// Only start tags matter. The channel's own title, link and description come
				// before the first item, so they are skipped while entry is still null.
				for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
					if (event != XmlPullParser.START_TAG) {
						continue;
					}
					String name = xpp.getName();
					if (name.equalsIgnoreCase("item")) {
						entry = new BaseItem();
						entry.type = TYPE_RSS_ENTRY;
						// Positions count from 1 in feed order, so position sort keeps the feed's
						// order.
						entry.position = list.size() + 1;
						list.add(entry);
					} else if (entry != null && name.equalsIgnoreCase("title")) {
						entry.title = xpp.nextText();
					} else if (entry != null && name.equalsIgnoreCase("link")) {
						// The link becomes the key, which MainActivity opens as a URL.
						entry.key = xpp.nextText().trim();
					} else if (entry != null && name.equalsIgnoreCase("description")) {
						entry.summary = xpp.nextText();
					}
				}
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error reading feed " + url + ": " + e.getMessage());
			// Any failure drops the entries read so far and sets error, so a screen can tell an
			// unreachable feed from an empty one.
			list.clear();
			list.error = true;
		}
		return list;
	}
}
