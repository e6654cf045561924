package com.fenlara.lib.data;

import android.app.SearchManager;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.provider.BaseColumns;

import com.fenlara.lib.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Interacts with the database on behalf of the ContentProvider. Provides public methods for data
 * access.
 */
public class DbAdapter {
    private static final String TAG = "DbAdapter";
    public static final String TABLE_LOOKUP = "lookuptable";
    public static final String TABLE_CATEGORY = "category";
    public static final String TABLE_ITEM = "item";
    public static final String TABLE_MEDIA = "media";
    public static final String TABLE_ITINERARY = "itinerary";
    public static final String TABLE_ITINERARY_POINTS = "itinerary_points";
    private static final String COL_KEY = TABLE_LOOKUP + ".key";
    private static final String COL_TITLE = TABLE_LOOKUP + ".title";
    private static final String COL_SUMMARY = TABLE_LOOKUP + ".summary";
    private static final String COL_TYPE = TABLE_LOOKUP + ".type";
    private DbHelper mOpenHelper;
    private HashMap<String, String> mColumnMap;

    // Column list of the lookup table, aliased from "l"
    private static final String QUERY_LOOKUPTABLE = "l.key AS key, l.parentkey AS parentkey, l.title AS title, l.type AS type, l.summary AS summary, l.iconSquare AS iconSquare, l.iconMap AS iconMap, l.iconFull AS iconFull, l.latitude AS latitude, l.longitude AS longitude, l.rating AS rating, l.nimages as nimages, l.naudios as naudios, l.nvideos AS nvideos, l.startdate as startdate, l.enddate as enddate, l.expiration as expiration, l.position as position, l.isfave as isfave ";

    protected DbAdapter(Context context) {
        // Any failure here is only logged. mColumnMap or mOpenHelper then stays null, and the
        // first later call that uses it throws.
        try {
            mColumnMap = buildColumnMap(context);
            mOpenHelper = new DbHelper(context);
            mOpenHelper.setup();
        } catch (Exception ex) {
            Log.e(TAG, "Error creating a DbAdapter: " + ex.getMessage());
        }
    }

    /**
     * Returns a cursor over the lookup table row of a BaseItem
     *
     * @param baseKey The key of the item to search for.
     * @return A cursor over the matching rows.
     */
    public Cursor getBaseItem(String baseKey) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT " + QUERY_LOOKUPTABLE);
        q.append(" FROM " + TABLE_LOOKUP + " AS l ");
        q.append(" WHERE key=?");

        // The caller owns the returned cursor, already on its first row, and must close it.
        return select(q.toString(), new String[]{baseKey});
    }

    /**
     * Returns a full-fledged Item stored in the Sqlite database
     *
     * @param baseKey The key of the Item to search for.
     * @return The found Item, or null if there is none.
     */
    public Item getItem(String baseKey) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT " + QUERY_LOOKUPTABLE + ", ");
        q.append("i.description AS description, i.banner AS banner, i.email AS email, i.telephone AS telephone, i.price AS price, i.hours AS hours, i.url AS url, i.street AS street, i.city AS city, i.country AS country, i.zipcode AS zipcode, i.more AS more ");
        q.append(" FROM " + TABLE_LOOKUP + " AS l, ");
        q.append(TABLE_ITEM + " AS i ");
        // This is an inner join, so a key present only in the lookup table returns no Item.
        q.append(" WHERE l.key = i.key ");
        q.append(" AND l.key=? ");
        q.append(" LIMIT 1");

        Cursor c = select(q.toString(), new String[]{baseKey});
        Item i = null;
        // Without this check, constructing an Item from an empty cursor would read from an invalid
        // row. No match yields null.
        if (c.getCount() > 0) {
            c.moveToFirst();
            i = new Item(c);
        }
        c.close();
        return i;
    }

    /**
     * Returns a full-fledged Category stored in the Sqlite database
     *
     * @param baseKey The key of the Category to search for.
     * @return The found Category, or null if there is none.
     */
    public Category getCategory(String baseKey) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT " + QUERY_LOOKUPTABLE + ", ");
        q.append("c.description AS description, c.url AS url, c.banner AS banner, c.itinerary AS itinerary ");
        q.append(" FROM " + TABLE_LOOKUP + " AS l, ");
        q.append(TABLE_CATEGORY + " AS c ");
        q.append(" WHERE l.key = c.key ");
        q.append(" AND l.key=? ");
        q.append(" LIMIT 1");

        Cursor c = select(q.toString(), new String[]{baseKey});
        Category i = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            i = new Category(c);
        }
        c.close();
        return i;
    }

    /**
     * Returns a Cursor over the categories matching the given filter clause
     *
     * @param searchFilter The condition the categories have to match
     * @return The cursor containing the category list, or null if it is empty
     */
    public Cursor getCatPickerList(String searchFilter) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT " + QUERY_LOOKUPTABLE);
        q.append(" FROM " + TABLE_LOOKUP + " AS l, ");
        q.append(TABLE_CATEGORY + " AS c ");
        q.append(" WHERE l.key = c.key ");
        // The filter is inserted as raw SQL text. The parentheses keep any OR inside it from
        // escaping the join condition on l.key = c.key.
        q.append(" AND (" + searchFilter + ")");

        Cursor cursor = mOpenHelper.select(q.toString());
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }

    /**
     * Returns a ArrayList of Itinerary with details
     *
     * @param query The query on how to select Itinerary
     * @return The matching itineraries, each with its points
     */
    public ArrayList<Itinerary> getItinerariesByQuery(String query) {
        return getItinerariesByQuery(query, null);
    }

    private ArrayList<Itinerary> getItinerariesByQuery(String query, String[] args) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT i._id AS _id, i.parentkey AS parentkey, i.color AS color, i.alpha AS alpha, i.thickness AS thickness ");
        q.append(" FROM " + TABLE_ITINERARY + " AS i ");
        // The WHERE text is used as given. The public overload passes no arguments, so it must not
        // contain "?" placeholders.
        q.append(" WHERE " + query);

        Cursor c = args == null ? mOpenHelper.select(q.toString()) : select(q.toString(), args);
        ArrayList<Itinerary> itineraries = new ArrayList<Itinerary>();
        // The loop reads from the cursor's current position, so the cursor must already sit on its
        // first row.
        while (!c.isAfterLast()) {
            Itinerary itinerary = new Itinerary(c);
            // Rows that Itinerary.equals treats as the same are skipped, and their points are not
            // loaded a second time.
            if (!itineraries.contains(itinerary)) {
                itinerary.setPointList(getItineraryPoints(itinerary.id));
                itineraries.add(itinerary);
            }
            c.moveToNext();
        }

        c.close();
        return itineraries;
    }

    public ArrayList<Itinerary> getItinerariesOfCategory(String parentkey) {
        // Here the parent key is bound as an argument and not pasted into the SQL text.
        String query = "i.parentkey=? ";
        return getItinerariesByQuery(query, new String[]{parentkey});
    }

    /**
     * Returns a ArrayList of Coord
     *
     * @param key The Itinerary key to search for points
     * @return The points of the itinerary
     */
    public ArrayList<Coord> getItineraryPoints(long key) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT p.latitude AS latitude, p.longitude AS longitude ");
        q.append(" FROM " + TABLE_ITINERARY_POINTS + " AS p ");
        q.append(" WHERE key='" + key + "'");

        Cursor c = mOpenHelper.select(q.toString());
        ArrayList<Coord> pointList = new ArrayList<Coord>();
        while (!c.isAfterLast()) {
            int latitude = c.getInt(c.getColumnIndex("latitude"));
            int longitude = c.getInt(c.getColumnIndex("longitude"));
            Coord point = new Coord(latitude, longitude);
            pointList.add(point);
            c.moveToNext();
        }

        c.close();
        return pointList;
    }

    public List<Media> getMedia(String key, String type) {
        StringBuilder q = new StringBuilder();
        q.append("SELECT key, caption, type, contentType, extension, url, thumb, source, duration ");
        q.append(" FROM " + TABLE_MEDIA + " WHERE ");
        q.append(" key = ? AND type = ?");
        Log.d(TAG, "sql");
        Cursor c = select(q.toString(), new String[]{key, type});
        List<Media> medias = new ArrayList<Media>();
        while (!c.isAfterLast()) {
            Media media = new Media(c);
            if (!medias.contains(media)) {
                medias.add(media);
            }
            c.moveToNext();
        }

        c.close();
        return medias;
    }

    /**
     * Searches the titles of the lookup table for the given prefix.
     *
     * @param query   The text to match
     * @param columns The columns to return
     * @return A Cursor over all rows matching the query, or null if there are none
     */
    public Cursor getItemMatches(String query, String[] columns) {
        /* This builds a query that looks like:
         *     SELECT <columns> FROM <table> WHERE suggest_text_1 MATCH 'a*'
         * The asterisk makes this a wildcard query, so it is also matched with 'apple'
         */

        String selection = SearchManager.SUGGEST_COLUMN_TEXT_1 + " MATCH ?";
        // The user text is bound as an argument, so quotes in it need no escaping here.
        String[] selectionArgs = new String[]{query + "*"};

        return query(selection, selectionArgs, columns);
    }

    /**
     * Marks a BaseItem as a favorite
     */
    public void setFave(String key, boolean isFave) {
        // isfave is stored as 0 or 1, and getFaves selects on isfave=1.
        int faveInt = isFave ? 1 : 0;
        String q = "UPDATE " + TABLE_LOOKUP + " SET isfave=" + faveInt + " WHERE key=?";
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        Log.d(TAG, "Q: " + q);
        db.execSQL(q, new Object[]{key});
    }

    /**
     * Get a list of all BaseItems that are marked as a favorite
     */
    public BaseItemList getFaves() {
        String query = "SELECT " + QUERY_LOOKUPTABLE +
                " FROM " + TABLE_LOOKUP + " AS l " +
                " WHERE isfave=1";

        Cursor c = mOpenHelper.select(query);
        BaseItemList itemList = new BaseItemList(c);
        // The cursor is closed as soon as the list is built, so BaseItemList must not keep a
        // reference to it.
        c.close();
        return itemList;
    }

    /**
     * Returns a list of BaseItems based on a generic query.
     * The query should only contain the WHERE clause
     */
    public BaseItemList getListByQuery(String whereClause) {
        String query = "SELECT " + QUERY_LOOKUPTABLE +
                " FROM " + TABLE_LOOKUP + " AS l " +
                " WHERE " + whereClause;

        Cursor c = mOpenHelper.select(query);
        BaseItemList itemList = new BaseItemList(c);
        c.close();
        return itemList;
    }

    public SQLiteDatabase getReadableDatabase(){
        return mOpenHelper.getReadableDatabase();
    }

    /**
     * The cursor is moved to its first row so callers can loop with isAfterLast() straight away.
     * On an empty result isAfterLast() is already true, so those loops add nothing.
     */
    private Cursor select(String sql, String[] args) {
        Cursor c = mOpenHelper.getReadableDatabase().rawQuery(sql, args);
        if (c != null) {
            c.moveToFirst();
        }
        return c;
    }

    public SQLiteDatabase getWritableDatabase(){
        return mOpenHelper.getWritableDatabase();
    }

    /**
     * Will return a list of objects of all types of items
     * that have the corresponding baseKey.  This method
     * is not sorted so the calling class should sort it
     * itself.
     *
     * @param baseKey The base key/category to pull all children out of
     * @return Any item that is not expired and
     * is part of this hierarchy
     */
    protected BaseItemList getUnsortedList(String baseKey) {
        String query = "SELECT " + QUERY_LOOKUPTABLE +
                " FROM " + TABLE_LOOKUP + " AS l " +
                " WHERE parentkey=?";

        Cursor c = select(query, new String[]{baseKey});

        BaseItemList list = new BaseItemList(c);
        c.close();
        BaseItemList nonExpiredItems = new BaseItemList();

        Date currentTime = new Date();
        for (BaseItem item : list) {
            // A null expiration means the item never expires. An item expiring at exactly the
            // current time is still kept, since compareTo returns 0 and passes the >= 0 test.
            if (item.expirationDate == null || item.expirationDate.compareTo(currentTime) >= 0) {
                nonExpiredItems.add(item);
            }
        }
        return nonExpiredItems;
    }

    /**
     * Performs a fulltext search on the title column of the table.
     *
     * @param query The query to search for
     * @return The list of matching items
     */
    protected BaseItemList unsortedSearch(String query) {
        // Single quotes are doubled so the text stays inside the quoted MATCH pattern. A null
        // query is concatenated as the word null and searched for literally.
        String escaped = query == null ? null : query.replace("'", "''");
        String sql = "SELECT " + QUERY_LOOKUPTABLE +
                " FROM " + TABLE_LOOKUP + " AS l " +
                " WHERE title MATCH '*" + escaped + "*'";
        Cursor c = mOpenHelper.select(sql);
        BaseItemList list = new BaseItemList(c, true);
        c.close();
        return list;
    }

    /**
     * Performs a database query.
     *
     * @param selection     The selection clause
     * @param selectionArgs Selection arguments for "?" components in the selection
     * @param columns       The columns to return
     * @return A Cursor over all rows matching the query
     */
    private Cursor query(String selection, String[] selectionArgs, String[] columns) {
        /* The SQLiteBuilder provides a map for all possible columns requested to
         * actual columns in the database, creating a simple column alias mechanism
		 * by which the ContentProvider does not need to know the real column names
		 */
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(TABLE_LOOKUP);
        // With a projection map set, only the aliases in mColumnMap can be requested. Any other
        // column name makes the builder throw.
        builder.setProjectionMap(mColumnMap);

        // This string is built only for the log line. The query that actually runs is issued by
        // builder.query below.
        String sql = builder.buildQuery(columns, selection, selectionArgs, null, null, null, null);
        Log.d(TAG, "Q: " + sql);
        Cursor cursor = builder.query(mOpenHelper.getReadableDatabase(),
                columns, selection, selectionArgs, null, null, null);

        // As in getCatPickerList, no match gives null instead of an empty cursor.
        if (cursor == null) {
            return null;
        } else if (!cursor.moveToFirst()) {
            cursor.close();
            return null;
        }
        return cursor;
    }
    
    /**
     * Returns a cursor over all distinct image URLs
     */
    public Cursor getAllImages() {
        // Big query to aggregate the various URL fields in all different tables
        String query =
                "SELECT DISTINCT * FROM (" +
                        "SELECT DISTINCT iconFull AS url " +
                        " FROM " + TABLE_LOOKUP +
                        " UNION SELECT DISTINCT iconMap AS url " +
                        " FROM " + TABLE_LOOKUP +
                        " UNION SELECT DISTINCT iconSquare AS url " +
                        " FROM " + TABLE_LOOKUP +
                        " UNION SELECT DISTINCT url AS url " +
                        " FROM " + TABLE_MEDIA +
                        " UNION SELECT DISTINCT thumb AS url " +
                        " FROM " + TABLE_MEDIA +
                        ")";
        // UNION already removes duplicate URLs. Null icon or thumb values come through as a single
        // null row, which callers need to skip. The caller must close the cursor.
        return mOpenHelper.select(query);
    }

    /**
     * Builds a map for all columns that may be requested, which will be given to the
     * SQLiteBuilder. This is a good way to define aliases for column names, but must include
     * all columns, even if the value is the key. This allows the ContentProvider to request
     * columns w/o the need to know real column names and create the alias itself.
     */
    private static HashMap<String, String> buildColumnMap(Context context) {
        HashMap<String, String> map = new HashMap<String, String>();
        String contentUri = MainProvider.getContentUri(context).toString();
        // Cursor adapters and the search framework require an _id column, so the table's implicit
        // rowid is exposed under that name.
        addAlias(map, BaseColumns._ID, "rowid");
        addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_1, COL_TITLE);
        addAlias(map, SearchManager.SUGGEST_COLUMN_TEXT_2, COL_SUMMARY);
        addAlias(map, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID, COL_KEY);
        // This value is a constant string literal: the content URI followed by "item", the same on
        // every row. The row-specific part comes from the key mapped to
        // SUGGEST_COLUMN_INTENT_DATA_ID.
        addAlias(map, SearchManager.SUGGEST_COLUMN_INTENT_DATA, "'" + contentUri + TABLE_ITEM + "'");
        addAlias(map, "title", COL_TITLE);
        addAlias(map, "type", COL_TYPE);

        return map;
    }

    private static void addAlias(HashMap<String, String> map, String alias, String item) {
        // Each entry maps an alias to a full projection expression. For example, the
        // suggest_text_1 alias maps to "lookuptable.title AS suggest_text_1".
        map.put(alias, item + " AS " + alias);
    }

}
