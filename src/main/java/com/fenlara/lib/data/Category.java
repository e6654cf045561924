/*
 * Extends BaseItem with the category table's columns. They are read from the same cursor row and
 * written as a second row under the same key after the lookup row.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class Category extends BaseItem {
	private static final long serialVersionUID = 4820163379512404731L;

	public String description;
	// The RSS address of a feed category
	public String url;
	public String banner;
	// The KML address of the category's itinerary
	public String itinerary;

	public Category() {
		super();
	}

	public Category(Cursor c) {
		super(c);
	}

	@Override
	protected void fillFromCursor(Cursor c) {
		super.fillFromCursor(c);
		// The cursor therefore has to carry the category columns joined onto the lookup columns.
		description = c.getString(c.getColumnIndex("description"));
		url = c.getString(c.getColumnIndex("url"));
		banner = c.getString(c.getColumnIndex("banner"));
		itinerary = c.getString(c.getColumnIndex("itinerary"));
	}

	@Override
	public void insert(SQLiteDatabase db) {
		super.insert(db);
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("description", description);
		values.put("url", url);
		values.put("banner", banner);
		values.put("itinerary", itinerary);
		db.insert(DbAdapter.TABLE_CATEGORY, null, values);
	}
}
