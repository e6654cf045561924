package com.fenlara.lib.data;

import android.content.Context;
import android.database.Cursor;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.util.LocationHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A list of lookup table rows, with the sort orders a list screen offers.
 */
public class BaseItemList extends ArrayList<BaseItem> {
	private static final long serialVersionUID = -2804370176620543297L;

	public static final int SORT_POSITION = 0;
	public static final int SORT_NAME = 1;
	public static final int SORT_DISTANCE = 2;
	public static final int SORT_RATING = 3;

	// Set when the list could not be read, such as an unreachable feed
	public boolean error = false;

	public BaseItemList() {
	}

	public BaseItemList(Cursor c) {
		this(c, false);
	}

	/**
	 * One BaseItem a row, from the cursor's current row on; expired rows are left out when
	 * skipExpired is set.
	 */
	public BaseItemList(Cursor c, boolean skipExpired) {
		// One "now" for the whole read, so every row is judged against the same moment.
		Date now = new Date();
		// Reading starts at the cursor's current row, so the caller must already have moved to the
		// first row. A null cursor gives an empty list.
		while (c != null && !c.isAfterLast()) {
			BaseItem item = new BaseItem(c);
			// An expiration date parses to midnight at its start, so an item is dropped from the
			// start of its expiration day.
			if (!skipExpired || item.expirationDate == null || !item.expirationDate.before(now)) {
				add(item);
			}
			c.moveToNext();
		}
	}

	public void sort(Context context, int sort) {
		// Left null for SORT_POSITION and for unknown codes. Collections.sort then uses compareTo,
		// which gives position order.
		Comparator<BaseItem> comparator = null;
		switch (sort) {
			case SORT_NAME:
				comparator = new Comparator<BaseItem>() {
					public int compare(BaseItem a, BaseItem b) {
						return String.valueOf(a.title).compareToIgnoreCase(String.valueOf(b.title));
					}
				};
				break;
			case SORT_DISTANCE:
				// Each distance is worked out once before sorting, since each one needs a location
				// lookup. The map keys on each item's identity.
				final Map<BaseItem, Float> distances = new HashMap<BaseItem, Float>();
				for (BaseItem item : this) {
					distances.put(item, item.getLocation() == null ? null : LocationHelper.getDistance(context, item.getLocation()));
				}
				// Items without a distance go last
				comparator = new Comparator<BaseItem>() {
					public int compare(BaseItem a, BaseItem b) {
						Float da = distances.get(a);
						Float db = distances.get(b);
						if (da == null || db == null) {
							// A null distance sorts after any number, and two nulls count as
							// equal.
							return da == null ? (db == null ? 0 : 1) : -1;
						}
						return da.compareTo(db);
					}
				};
				break;
			case SORT_RATING:
				comparator = new Comparator<BaseItem>() {
					public int compare(BaseItem a, BaseItem b) {
						// Highest rating first.
						return b.rating - a.rating;
					}
				};
				break;
		}
		// The sort is stable, so ties keep their previous order.
		Collections.sort(this, comparator);
	}

	/**
	 * Maps each label to its sort order, in dialog order; feed entries sort by position and name
	 * only.
	 */
	public static Map<String, Integer> getAvailableSortStyles(Context context, int listType) {
		Map<String, Integer> styles = new LinkedHashMap<String, Integer>();
		styles.put(context.getString(R.string.sort_position), SORT_POSITION);
		styles.put(context.getString(R.string.sort_name), SORT_NAME);
		// Feed entries have no coordinates or rating, so those two orders are not offered for
		// feeds.
		if (listType != DataAdapter.TYPE_RSS) {
			styles.put(context.getString(R.string.sort_distance), SORT_DISTANCE);
			styles.put(context.getString(R.string.sort_rating), SORT_RATING);
		}
		return styles;
	}
}
