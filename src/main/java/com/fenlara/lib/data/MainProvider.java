package com.fenlara.lib.data;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;

/* MainProvider
    Provides access to data on the device using the Content Provider model,
    including search suggestions
    
    @see ContentProvider
 *
 */
public class MainProvider extends ContentProvider {
    /**
     * The matcher is built in onCreate because the authority comes from a string resource.
     */
    private UriMatcher uriMatcher;

    String TAG = "MainProvider";
    public String AUTHORITY;
    public Uri CONTENT_URI;
    public static final String LIST_MIME_TYPE = "vnd.android.cursor.dir/vnd.fenlara.list";
    public static final String ITEM_MIME_TYPE = "vnd.android.cursor.item/vnd.fenlara.item";
    public static final int URI_FETCH_KEY = 1;
    public static final int URI_SEARCH_SUGGEST = 2;
    public static final int URI_SEARCH_SHORTCUT = 3;
    public static final int URI_FETCH_ONLINE_KEY = 4;
    
    /**
     * Initialize this provider for the Application
     */
    @Override
    public boolean onCreate() {
    	// Load context-specific values
    	AUTHORITY = getAuthority(getContext());
    	// The URI ends with "/" so path segments such as "item/<key>" can be appended.
    	CONTENT_URI = getContentUri(getContext());
        uriMatcher = buildUriMatcher();
        
        return true;
    }


    private static String getAuthority(Context context) {
    	return context.getResources().getString(R.string.provider_name);
    }
    
    public static Uri getContentUri(Context context) {
    	return Uri.parse("content://" + getAuthority(context) + "/");
    }
    
    private UriMatcher buildUriMatcher() {
        UriMatcher matcher =  new UriMatcher(UriMatcher.NO_MATCH);
        
        // to get detail…
        matcher.addURI(AUTHORITY, "item/*", URI_FETCH_KEY);
        // This pattern is registered, but query has no case for it, so such URIs are rejected as
        // unknown.
        matcher.addURI(AUTHORITY, "onlinekey/*", URI_FETCH_ONLINE_KEY);
        // to get suggestions…
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY, URI_SEARCH_SUGGEST);
        // Suggestions match both the bare suggest path and the path with query text appended.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_QUERY + "/*", URI_SEARCH_SUGGEST);
        // to get shortcuts…
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT, URI_SEARCH_SHORTCUT);
        // Shortcut URIs are matched here and typed by getType, but query has no case for them and
        // throws.
        matcher.addURI(AUTHORITY, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/*", URI_SEARCH_SHORTCUT);
        
        return matcher;
    }

    /**
     * Handle incoming queries for an item key or for search suggestions.
     *
     * @param uri The incoming URI.
     * @param selectionArgs For search suggestions, the first entry is the
     *        search text.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
    	DataAdapter database = DataAdapter.getInstance(getContext());
    	
        Cursor ret;
        switch(uriMatcher.match(uri)) {
	        case URI_FETCH_KEY:
	            String key = uri.getLastPathSegment();
	            // The last path segment is passed as the key, so a key containing "/" cannot be
	            // fetched this way.
	            ret = database.getBaseItem(key);
	            break;
	        case URI_SEARCH_SUGGEST:
	            // Only the first selection argument is used as search text; a null array throws
	            // instead of returning an empty cursor.
	            if (selectionArgs == null) {
	              throw new IllegalArgumentException(
	                  "selectionArgs must be provided for the Uri: " + uri);
	            }
	            ret = getSuggestions(selectionArgs[0]);
	            break;
	        default:
	        	throw new IllegalArgumentException("Unknown Uri: " + uri);
        }
        return ret;
    }


	/**
     * This method is called by Android when it needs a mime type for the
     * given content uri.
     * @param uri The URI, using the content:// scheme, for the content to
     *        retrieve.
     * @return A MIME type string.
     * @throws IllegalArgumentException if the URI is not known.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch(uriMatcher.match(uri)) {
            case URI_FETCH_KEY:
            	type = ITEM_MIME_TYPE;
            	break;
            case URI_SEARCH_SUGGEST:
            	type = SearchManager.SUGGEST_MIME_TYPE;
            	break;
            case URI_SEARCH_SHORTCUT:
            	type = SearchManager.SHORTCUT_MIME_TYPE;
            	break;
            default:
            	throw new IllegalArgumentException("Unknown URL " + uri);
        }
        return type;
    }

    // Searches items matching the lower-cased query text
    private Cursor getSuggestions(String query) {
    	// The text is lower-cased using the default locale before matching.
    	String search = query.toLowerCase();
    	// These are the column names the search framework reads from a suggestion cursor.
    	String[] columns = new String[] {
    			BaseColumns._ID,
    			SearchManager.SUGGEST_COLUMN_TEXT_1,
				SearchManager.SUGGEST_COLUMN_TEXT_2,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA,
				SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID
	    };
    	DataAdapter database = DataAdapter.getInstance(getContext());
    	return database.getItemMatches(search, columns);    		
    }


	// Provider is read-only
    @Override
    public Uri insert(Uri uri, ContentValues values) {
    	throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
    	throw new UnsupportedOperationException();
    }
       
    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
    	throw new UnsupportedOperationException();
    }

}
