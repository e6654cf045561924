/*
 * Opens the app's SQLite database and keeps a small name/value prefs table in it. setup() compares
 * the stored build stamp and language with the app resources and the device locale. When they are
 * stale, it drops and recreates the content tables, has DbGenerator fill them for the chosen
 * language, and then records the new language and stamp. getPref and setPref read and write the
 * prefs rows through select, which returns a cursor on its first row, or null on an SQLite error.
 */
package com.fenlara.lib.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.util.Log;

import java.io.IOException;
import java.util.Locale;

// Opens the app database and rebuilds its content tables when needed
class DbHelper extends SQLiteOpenHelper {
	private static final String TAG = "DbHelper";

	private Context context;
	private static final String MASTER_DATABASE_NAME = "fenlara.db";
	// Database schema version
	private static final int MASTER_DATABASE_VERSION = 1;
	
	private static final String PREF_CLANG = "currentlang";								// Pref name for current lang
	private static final String PREF_TSTAMP = "buildtstamp";							// Pref name for timestamp
	private static final String TABLE_PREFS = "prefs";									// Prefs table name
	
	DbHelper(Context context) throws IOException {
		// A null cursor factory makes SQLite use its default cursors.
		super(context, MASTER_DATABASE_NAME, null, MASTER_DATABASE_VERSION);
		
		// keep a reference to the context
		this.context = context;
	}

	// When Creating, just create the prefs table
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Create prefs table
		db.execSQL("CREATE TABLE IF NOT EXISTS prefs(name TEXT PRIMARY KEY, txtValue TEXT)");
    }
	
	/**
	 * Call this before content queries, since it may wipe and regenerate every content table.
	 */
	public void setup() {
		Log.d(TAG, "DB setup started...");
		SQLiteDatabase db = getWritableDatabase();

		int tstampConfig = context.getResources().getInteger(R.integer.tsamp_build);
		// When nothing is stored yet, "0" is used, so any larger configured stamp triggers a
		// rebuild.
		int tstampPrefs = Integer.parseInt(getPref(PREF_TSTAMP, "0"));
		String rLang = Locale.getDefault().getLanguage();		// Requested language
		String cLang = getPref(PREF_CLANG, "");					// Current stored language
		String dLang = context.getResources().getString(R.string.default_lang);		// Build language
		String[] sLangs = context.getResources().getString(R.string.supported_langs).split(",");
		Log.d(TAG, "cLang: " + cLang + ", rLang: " + rLang + ", dLang: " + dLang + ", tstampConfig: " + tstampConfig + ", tstampPrefs: " + tstampPrefs);
		// && binds tighter than ||, so this rebuilds on a newer build stamp, or on a language
		// change that either targets a supported language or moves away from a non-default stored
		// one. For example, with supported "en,it" and default "en", a device in "fr" with stored
		// "en" keeps its data, while stored "it" rebuilds in "en".
		if(tstampPrefs < tstampConfig || !rLang.equalsIgnoreCase(cLang) && (strInArray(sLangs, rLang) > -1 || !cLang.equals(dLang))) {
			// Need full update
			String lang = rLang;		// The lang the database must be made with
			// An unsupported device language falls back to the build's default language.
			if(strInArray(sLangs, rLang) < 0) {
				lang = dLang;
			}
			Log.w(TAG, "Full DB update required: " + tstampPrefs + "/" + cLang + " to " + tstampConfig + "/" + lang);
			// Destroy old tables and create new ones
			try {
				// The tables must be recreated empty before the generator inserts rows.
				dropAndCreate(db);
				DbGenerator.generate(context, lang, getWritableDatabase());
			} catch(DbGenerator.UnsupportedLanguageException e) {
				Log.e(TAG, "Error with unsupported language: " + e.getMessage());
			} finally {
				// This runs even after an UnsupportedLanguageException, so setup will not retry
				// until the stamp or language changes again.
				setPref(PREF_CLANG, lang);
				setPref(PREF_TSTAMP, "" + tstampConfig);
				SQLiteDatabase.releaseMemory();
			}
		}
		Log.d(TAG, "DB setup complete");
	}

	/**
	 * This only logs, and the schema stays at version 1.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "On upgrade");
	}
	
	// --- Prefs
	protected String getPref(String prefName, String defaultValue) {
		String sql = "SELECT txtValue FROM " + TABLE_PREFS + " WHERE name='" + prefName + "'";
		Cursor c = select(sql);
		if(c != null) {
			// With no stored row, the caller's default is returned unchanged.
			if(c.getCount() == 0) {
				// No stored value: keep default
			} else {
				c.moveToFirst();
				defaultValue = c.getString(c.getColumnIndex("txtValue"));
			}
			c.close();
		}
		
		return defaultValue;
	}
	protected void setPref(String prefName, String value) {
		// Because name is the primary key, this inserts a new pref or overwrites an existing one.
		String sql = "INSERT OR REPLACE INTO " + TABLE_PREFS + " (name, txtValue) VALUES (?, ?)";
		getWritableDatabase().execSQL(sql, new Object[] {prefName, value});
	}

    
	
    protected Cursor select(String sql) {
    	return select(sql, null);
    }
	
    protected Cursor select(String sql, String[] args) {
    	Cursor c;
		Log.d(TAG, "Q: " + sql);
		try {
			// A failing query is caught below and turned into a null cursor, so callers must check
			// for null.
			c = getReadableDatabase().rawQuery (sql, null);
			if (c != null) {
				c.moveToFirst();
			}			
		} catch (SQLiteException e) {
			c = null;
			Log.e(TAG, "Error executing query: " + e.getMessage());
		}
    	return c;
    }
    
    // Drop tables if they exist and then create them all
	private void dropAndCreate(SQLiteDatabase db) {
    	Log.d(TAG, "Drop and create");
			
		// Lookup Table (full text search)
		db.execSQL("DROP TABLE if EXISTS lookuptable");
		// An FTS3 virtual table holds the searchable summary of every entry, and the other tables
		// link to it by key.
		db.execSQL("CREATE VIRTUAL TABLE lookuptable USING fts3(" + 
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," + 
		    "key TEXT," + 
			"parentkey TEXT," +
			"depth INTEGER," +
		    "title TEXT," + 
		    "type INTEGER," + 
		    "summary TEXT," + 
		    "position INTEGER," +
		    "iconSquare TEXT," + 
		    "iconMap TEXT," + 
		    "iconFull TEXT," +
		    "latitude INTEGER," + 
		    "longitude INTEGER," +
		    "nimages INTEGER," + 
		    "naudios INTEGER," + 
		    "nvideos INTEGER," +
		    "startdate TEXT," +
		    "enddate TEXT," +
		    "expiration TEXT," +
		    "rating INTEGER," +
		    "isfave INTEGER);"); 

		// Item
		db.execSQL("DROP TABLE if EXISTS item");
		db.execSQL("CREATE TABLE item("+
			"key TEXT PRIMARY KEY,"+
			"description TEXT," + 
			"banner TEXT," + 
			"email TEXT," +
			"telephone TEXT," +
			"price TEXT," +
			"hours TEXT," +
			"url TEXT," +
			"street TEXT," +
			"city TEXT," +
			"country TEXT," +
			"zipcode TEXT," +
			"more TEXT" +
			"); ");
		
		// Category
		db.execSQL("DROP TABLE if EXISTS category");
		db.execSQL("CREATE TABLE category(" +
			"key TEXT PRIMARY KEY," + 
			"url TEXT," +
			"banner TEXT," +
			"description TEXT," +
		    "itinerary TEXT" +
		    ");");
		    	
		// Itinerary
		db.execSQL("DROP TABLE if EXISTS itinerary");
		db.execSQL("CREATE TABLE itinerary(" + 
			"_id INTEGER PRIMARY KEY AUTOINCREMENT," +
			"parentkey TEXT," + 
			"color INTEGER," + 
			"alpha INTEGER," +
			"thickness INTEGER" +
			");");
		db.execSQL("DROP TABLE if EXISTS itinerary_points");
		db.execSQL("CREATE TABLE itinerary_points(" +
			"key INTEGER," +
			"latitude INTEGER," +
			"longitude INTEGER" +
			");");
		
		// Media
		db.execSQL("DROP TABLE if EXISTS media");
		db.execSQL("CREATE TABLE media(" +
			"key TEXT," +
			"caption TEXT," +
			"shortname TEXT," +
			"extension TEXT," +
			"type TEXT," +
			"contentType TEXT," +
			"source TEXT," +
			"thumb TEXT," +
			"duration INTEGER," +
			"url TEXT" +
			");");
    }
	
	/**
	 * This is a case-insensitive linear search that returns the first matching index, or -1 if
	 * nothing matches.
	 */
	private static int strInArray(String[] haystack, String needle) {
		for(int i = 0; i < haystack.length; i++) {
			if(haystack[i].equalsIgnoreCase(needle)) {
				return i;
			}
		}
		return -1;
	}
}
