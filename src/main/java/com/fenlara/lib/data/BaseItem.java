/*
 * Holds the columns shared by categories, items and feed entries, read from a cursor row and
 * written back as a lookup table row. Dates travel as yyyy-MM-dd strings through parseDate and
 * formatDate. Subclasses extend fillFromCursor and insert with their own table's columns.
 * Instances are Serializable so a row can ride in an intent extra, and they order naturally by
 * position.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One row of the lookup table: the part that categories, items and feed entries share.
 */
public class BaseItem implements Serializable, Comparable<BaseItem> {
	private static final long serialVersionUID = 7265180437513972519L;
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	public String key;
	public String parent;
	public int depth;
	public int position;
	public int type;
	public String title;
	/**
	 * Starts empty so a feed entry without a description keeps a non-null summary; fillFromCursor
	 * overwrites it, with null for an SQL null.
	 */
	public String summary = "";
	public String iconSquare;
	public String iconMap;
	public String iconFull;
	public float latitude;
	public float longitude;
	public int rating;
	public int nimages;
	public int naudios;
	public int nvideos;
	public Date startDate;
	public Date endDate;
	public Date expirationDate;
	public boolean isfave;

	public BaseItem() {
	}

	public BaseItem(Cursor c) {
		// Dispatches to any subclass override, so Category(Cursor) reads its extra columns too.
		fillFromCursor(c);
	}

	protected void fillFromCursor(Cursor c) {
		// The cursor must be on a row that holds every column named below.
		key = c.getString(c.getColumnIndex("key"));
		parent = c.getString(c.getColumnIndex("parentkey"));
		title = c.getString(c.getColumnIndex("title"));
		type = c.getInt(c.getColumnIndex("type"));
		summary = c.getString(c.getColumnIndex("summary"));
		iconSquare = c.getString(c.getColumnIndex("iconSquare"));
		iconMap = c.getString(c.getColumnIndex("iconMap"));
		iconFull = c.getString(c.getColumnIndex("iconFull"));
		latitude = c.getFloat(c.getColumnIndex("latitude"));
		longitude = c.getFloat(c.getColumnIndex("longitude"));
		rating = c.getInt(c.getColumnIndex("rating"));
		nimages = c.getInt(c.getColumnIndex("nimages"));
		naudios = c.getInt(c.getColumnIndex("naudios"));
		nvideos = c.getInt(c.getColumnIndex("nvideos"));
		startDate = parseDate(c.getString(c.getColumnIndex("startdate")));
		endDate = parseDate(c.getString(c.getColumnIndex("enddate")));
		expirationDate = parseDate(c.getString(c.getColumnIndex("expiration")));
		position = c.getInt(c.getColumnIndex("position"));
		// insert stores 1 or 0; any other stored value reads as false.
		isfave = c.getInt(c.getColumnIndex("isfave")) == 1;
	}

	public void insert(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("parentkey", parent);
		values.put("depth", depth);
		values.put("title", title);
		values.put("type", type);
		values.put("summary", summary);
		values.put("position", position);
		values.put("iconSquare", iconSquare);
		values.put("iconMap", iconMap);
		values.put("iconFull", iconFull);
		values.put("latitude", latitude);
		values.put("longitude", longitude);
		values.put("nimages", nimages);
		values.put("naudios", naudios);
		values.put("nvideos", nvideos);
		values.put("startdate", formatDate(startDate));
		values.put("enddate", formatDate(endDate));
		values.put("expiration", formatDate(expirationDate));
		values.put("rating", rating);
		values.put("isfave", isfave ? 1 : 0);
		// Writes the lookup row only; subclasses add their own table's row after calling this.
		db.insert(DbAdapter.TABLE_LOOKUP, null, values);
	}

	/**
	 * Document order: the position DbGenerator gives each element as it is read.
	 */
	@Override
	public int compareTo(BaseItem another) {
		// Compares instead of subtracting, so extreme positions cannot overflow the int result.
		return position < another.position ? -1 : (position == another.position ? 0 : 1);
	}

	/**
	 * Returns null when the item has no coordinates.
	 */
	public Location getLocation() {
		// Exactly 0,0 counts as no coordinates, so a real point there also gives null.
		if (latitude == 0 && longitude == 0) {
			return null;
		}
		Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}

	/**
	 * True for the category types 1 to 5 of DbGenerator.compactType.
	 */
	public static boolean isList(int type) {
		return type >= 1 && type <= 5;
	}

	/**
	 * Reads a yyyy-MM-dd date; null for none or unreadable.
	 */
	public static Date parseDate(String date) {
		if (date == null || date.trim().length() == 0) {
			return null;
		}
		try {
			// A new SimpleDateFormat each call, as one instance is not safe to share across
			// threads; text that does not start with the pattern gives null.
			return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	private static String formatDate(Date date) {
		// A null date is stored as null, which parseDate reads back as null.
		return date == null ? null : new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	@Override
	public String toString() {
		final String NL = System.getProperty("line.separator");
		return BaseItem.class.getName() + " {" + NL
				+ " Key: " + key + NL
				+ " Parent: " + parent + NL
				+ " Type: " + type + NL
				+ " Position: " + position + NL
				+ " Title: " + title + NL
				+ " Summary: " + summary + NL
				+ "}";
	}
}
