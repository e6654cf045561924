/*
 * Copies one media row between a cursor and the media table, column for column, with key naming
 * the owning item.
 */
package com.fenlara.lib.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * An image, audio or video of an item, stored under the item's key.
 */
public class Media {
	public String key;
	public String caption;
	/**
	 * A kind such as "audio", the value ItemTabActivity passes to getMedia to pick an item's
	 * sound.
	 */
	public String type;
	public String contentType;
	public String extension;
	public String url;
	public String thumb;
	public int duration;

	public Media() {
	}

	public Media(Cursor c) {
		key = c.getString(c.getColumnIndex("key"));
		caption = c.getString(c.getColumnIndex("caption"));
		type = c.getString(c.getColumnIndex("type"));
		contentType = c.getString(c.getColumnIndex("contentType"));
		extension = c.getString(c.getColumnIndex("extension"));
		url = c.getString(c.getColumnIndex("url"));
		thumb = c.getString(c.getColumnIndex("thumb"));
		duration = c.getInt(c.getColumnIndex("duration"));
	}

	/**
	 * key is not unique to this row: several media can share one item's key, which is why getMedia
	 * returns a list.
	 */
	public void insert(SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("caption", caption);
		values.put("type", type);
		values.put("contentType", contentType);
		values.put("extension", extension);
		values.put("url", url);
		values.put("thumb", thumb);
		values.put("duration", duration);
		db.insert(DbAdapter.TABLE_MEDIA, null, values);
	}
}
