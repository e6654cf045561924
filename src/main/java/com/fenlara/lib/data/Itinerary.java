/*
 * A coloured path under a parent category, with its ordered points. The cursor constructor reads
 * only the itinerary row, so points stay empty until setPointList.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * A path of a category, read from a KML Placemark.
 */
public class Itinerary {
	public long id;
	public String parent;
	public int color;
	public ArrayList<Coord> points = new ArrayList<Coord>();

	public Itinerary() {
	}

	public Itinerary(Cursor c) {
		id = c.getLong(c.getColumnIndex("_id"));
		parent = c.getString(c.getColumnIndex("parentkey"));
		color = c.getInt(c.getColumnIndex("color"));
	}

	public void setPointList(ArrayList<Coord> points) {
		this.points = points;
	}

	/**
	 * Writes the itinerary row, then its points under that row's id.
	 */
	public void insert(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("parentkey", parent);
		values.put("color", color);
		// The id insert returns becomes the key of every point row, so the points can only be
		// written after it; a failed insert returns -1.
		id = db.insert(DbAdapter.TABLE_ITINERARY, null, values);
		for (Coord point : points) {
			ContentValues p = new ContentValues();
			p.put("key", id);
			p.put("latitude", point.latitudeE6);
			p.put("longitude", point.longitudeE6);
			db.insert(DbAdapter.TABLE_ITINERARY_POINTS, null, p);
		}
	}
}
