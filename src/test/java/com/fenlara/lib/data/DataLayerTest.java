/*
 * Checks the data layer on the database DataAdapter builds from the shipped data, with AppHost
 * serving the URLs that data names. Before each test the singletons are dropped, so every test
 * begins as a new process would; restart does the same in the middle of a test, which lets it see
 * what survives a reopen or a rebuild. The default locale is put back after each test because
 * several tests switch it to choose the build language.
 */
package com.fenlara.lib.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;

import com.fenlara.lib.AppHost;
import com.fenlara.lib.util.AssetHelper;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The data layer's jobs, on the database that the app builds from the shipped data.
 */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private static final String HOST = "http://localhost:" + AppHost.PORT;
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Saved so that the tests' Locale.setDefault calls do not leak into later tests.
	 */
	private final Locale locale = Locale.getDefault();
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Dropping DataAdapter and ConfigManager first makes getInstance open or build the
		// database as on a fresh process start.
		AppHost.reset();
		server = AppHost.serve();
	}

	@After
	public void stop() {
		server.stop(0);
		Locale.setDefault(locale);
	}

	private static List<String> keys(List<BaseItem> items) {
		List<String> keys = new ArrayList<String>();
		for (BaseItem item : items) {
			keys.add(item.key);
		}
		return keys;
	}

	/**
	 * The next getInstance reopens the same database, which is rebuilt only if the stored build
	 * stamp or language no longer matches.
	 */
	private static DataAdapter restart(Context context) {
		AppHost.reset();
		return DataAdapter.getInstance(context);
	}

	@Test
	public void firstStartBuildsInTheDeviceLanguageOrTheDefaultAndCachesAssets() {
		// With Italian as the device language the build takes the Italian titles; an icon the
		// local server has is cached, a missing one is not.
		Locale.setDefault(Locale.ITALIAN);
		DataAdapter data = DataAdapter.getInstance(context);
		assertEquals("Musei", data.getCategory("museums").title);
		assertTrue(AssetHelper.cacheExists(context, HOST + "/img/history.png"));
		assertFalse(AssetHelper.cacheExists(context, HOST + "/img/missing.png"));
		List<Itinerary> routes = data.getItinerariesOfCategory("parks");
		assertEquals(1, routes.size());
		assertEquals(3, routes.get(0).points.size());
		// The route colour is a full ARGB int, so the alpha byte is part of the expected value.
		assertEquals(0xff00aa00, routes.get(0).color);

		// French has no data, so the rebuild falls back to the default language and gives English
		// titles, while asking the generator for French directly throws.
		Locale.setDefault(Locale.FRENCH);
		assertEquals("Museums", restart(context).getCategory("museums").title);
		assertThrows(DbGenerator.UnsupportedLanguageException.class, () -> DbGenerator.generate(context, "fr", data.getWritableDatabase()));
	}

	@Test
	public void rebuildsOnlyWhenTheBuildStampRisesOrTheLanguageChanges() throws Exception {
		// Favourites are kept in the database, so they survive a plain restart but are lost
		// whenever it is rebuilt.
		DataAdapter.getInstance(context).setFave("museum-art", true);
		assertEquals(1, restart(context).getFaves().size());

		// Writing a stored build stamp of 0 leaves the shipped stamp higher, which forces a
		// rebuild and clears the favourite.
		new DbHelper(context).setPref("buildtstamp", "0");
		assertEquals(0, restart(context).getFaves().size());

		DataAdapter.getInstance(context).setFave("museum-art", true);
		// A language change alone also forces a rebuild.
		Locale.setDefault(Locale.ITALIAN);
		assertEquals(0, restart(context).getFaves().size());
	}

	@Test
	public void dataCallsReturnWhatTheBuiltDataHolds() {
		DataAdapter data = DataAdapter.getInstance(context);
		// getBaseItem hands back a cursor that BaseItem reads from; the caller closes it.
		Cursor c = data.getBaseItem("park-river");
		BaseItem river = new BaseItem(c);
		c.close();
		assertEquals("River Park", river.title);
		assertEquals("parks", river.parent);
		assertEquals(4, river.rating);
		// The expected latitude is a float literal, so it is compared within 1e-4 rather than
		// exactly.
		assertEquals(51.5007f, river.getLocation().getLatitude(), 1e-4);

		Item history = data.getItem("museum-history");
		assertEquals("1 Castle Street\nOT1 2AB - Old Town", history.getAddress());
		assertEquals("+44 20 0000 0001", history.telephone);
		assertEquals(1, history.naudios);
		// compareTo places History Museum before Art Gallery, the same order getList returns.
		assertTrue(history.compareTo(data.getItem("museum-art")) < 0);
		// getItem gives null for a key that names a category.
		assertNull(data.getItem("museums"));
		assertEquals(HOST + "/feed.xml", data.getCategory("news").url);

		assertEquals(Arrays.asList("museum-history", "museum-art"), keys(data.getList("museums")));
		assertEquals(Arrays.asList("park-river"), keys(data.getList("parks")));
		// getCatPickerList takes a raw SQL condition on the alias l; a condition that matches
		// nothing gives null, not an empty cursor.
		Cursor picker = data.getCatPickerList("l.parentkey = 'guide'");
		assertEquals(3, picker.getCount());
		picker.close();
		assertNull(data.getCatPickerList("l.parentkey = 'none'"));

		// getMedia filters by kind; the stored duration is 95, the seconds that AppTest's 95000 ms
		// player length comes to.
		List<Media> audios = data.getMedia("museum-history", "audio");
		assertEquals(HOST + "/audio/history.mp3", audios.get(0).url);
		assertEquals(95, audios.get(0).duration);
		assertTrue(data.getMedia("museum-history", "video").isEmpty());

		data.setFave("park-river", true);
		assertEquals(Arrays.asList("park-river"), keys(data.getFaves()));
		data.setFave("park-river", false);
		assertTrue(data.getFaves().isEmpty());
		// getListByQuery takes the same kind of raw condition and keeps the rows in their stored
		// order.
		assertEquals(Arrays.asList("event-fair", "event-concert"), keys(data.getListByQuery("l.parentkey = 'events'")));

		List<String> images = new ArrayList<String>();
		// The loop reads with no moveToFirst, so the returned cursor already sits on its first
		// row; besides images it lists the audio URL as well.
		for (Cursor all = data.getAllImages(); !all.isAfterLast(); all.moveToNext()) {
			images.add(all.getString(0));
		}
		assertTrue(images.containsAll(Arrays.asList(HOST + "/img/history.png", HOST + "/img/history-full.png", HOST + "/audio/history.mp3")));
	}

	@Test
	public void providerGivesItemsAndSuggestionsAndRefusesWrites() {
		DataAdapter.getInstance(context);
		ContentResolver resolver = context.getContentResolver();
		Uri base = MainProvider.getContentUri(context);
		Uri item = Uri.withAppendedPath(base, "item/museum-art");
		// Items are addressed as item/<key> under the provider's base URI.
		Cursor c = resolver.query(item, null, null, null, null);
		assertTrue(c.moveToFirst());
		assertEquals("Art Gallery", c.getString(c.getColumnIndex("title")));
		c.close();
		assertEquals(MainProvider.ITEM_MIME_TYPE, resolver.getType(item));

		Uri suggest = Uri.withAppendedPath(base, SearchManager.SUGGEST_URI_PATH_QUERY + "/Muse");
		c = resolver.query(suggest, null, null, new String[]{"Muse"}, null);
		List<String> titles = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext()) {
			titles.add(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
			if (c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)).equals("History Museum")) {
				// Item suggestions point their intent at base + "item" with the key as the data
				// id, which callers join back into an item URI.
				assertEquals(base + "item", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
				assertEquals("museum-history", c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
			}
		}
		c.close();
		assertTrue(titles.containsAll(Arrays.asList("Museums", "History Museum")));
		// Exactly two matches for "Muse": the Museums category and History Museum, with Art
		// Gallery left out.
		assertEquals(2, titles.size());
		assertEquals(SearchManager.SUGGEST_MIME_TYPE, resolver.getType(suggest));
		assertEquals(SearchManager.SHORTCUT_MIME_TYPE, resolver.getType(Uri.withAppendedPath(base, SearchManager.SUGGEST_URI_PATH_SHORTCUT + "/museum-art")));

		// The path segment alone is not enough; without selection arguments the suggestion query
		// throws.
		assertThrows(IllegalArgumentException.class, () -> resolver.query(suggest, null, null, null, null));
		// The provider is read-only: insert and delete both throw.
		assertThrows(UnsupportedOperationException.class, () -> resolver.insert(item, new ContentValues()));
		assertThrows(UnsupportedOperationException.class, () -> resolver.delete(item, null, null));
	}

	@Test
	public void rssCategoryListsItsFeedOrSetsErrorWhenUnreadable() {
		DataAdapter data = DataAdapter.getInstance(context);
		BaseItemList feed = data.getList("news");
		assertFalse(feed.error);
		// Feed rows are keyed by their link URL and carry the feed's title and summary.
		assertEquals(Arrays.asList(HOST + "/news/market.html", HOST + "/news/bridge.html"), keys(feed));
		assertEquals("Market moves", feed.get(0).title);
		assertEquals("The market opens in the square.", feed.get(0).summary);
		assertEquals(6, feed.get(0).type);

		// With the server down the same call returns an empty list with error set, instead of
		// throwing.
		server.stop(0);
		feed = data.getList("news");
		assertTrue(feed.error);
		assertTrue(feed.isEmpty());
	}

	@Test
	public void sortStylesOrderRowsAsNamed() {
		// With 2 all four styles are offered, with 1 only Default and Name; the keys come back in
		// display order.
		assertEquals(Arrays.asList("Default", "Name", "Distance", "Rating"),
				new ArrayList<String>(BaseItemList.getAvailableSortStyles(context, 2).keySet()));
		assertEquals(Arrays.asList("Default", "Name"),
				new ArrayList<String>(BaseItemList.getAvailableSortStyles(context, 1).keySet()));

		BaseItemList list = DataAdapter.getInstance(context).getListByQuery("l.parentkey IN ('museums', 'parks')");
		list.sort(context, BaseItemList.SORT_NAME);
		assertEquals(Arrays.asList("museum-art", "museum-history", "park-old", "park-river"), keys(list));
		// Rating sorts highest first: both museums come before park-river, which comes before
		// park-old.
		list.sort(context, BaseItemList.SORT_RATING);
		assertEquals(Arrays.asList("museum-art", "museum-history", "park-river", "park-old"), keys(list));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5007);
		here.setLongitude(-0.1246);
		// Distance sorting needs a last known position; set at the river park's coordinates, it
		// puts park-river first.
		shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		list.sort(context, BaseItemList.SORT_DISTANCE);
		assertEquals(Arrays.asList("park-river", "museum-art", "museum-history", "park-old"), keys(list));
		// SORT_POSITION restores the stored order, with History Museum back before Art Gallery.
		list.sort(context, BaseItemList.SORT_POSITION);
		assertEquals(Arrays.asList("museum-history", "museum-art", "park-river", "park-old"), keys(list));
	}
}
