/*
 * Drives the app end to end in Robolectric: each test starts from SplashScreen through AppHost,
 * then clicks rows, tabs and buttons and reads whatever screen MainActivity's group has on top. A
 * local HTTP server, started before each test and stopped after it, serves the feed, pages, images
 * and audio that the shipped data points at, so stopping it early makes those addresses fail. The
 * private helpers wait for a titled list to finish loading, build rows straight from the adapter,
 * and click rows by position.
 */
package com.fenlara.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.MainProvider;
import com.fenlara.lib.widget.AudioPlayer;
import com.fenlara.lib.widget.TabBar;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app's jobs, run from SplashScreen as a user runs them.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
	/**
	 * Matches the address AppHost.serve listens on, so the URLs asserted here are the ones the
	 * shipped data names.
	 */
	private static final String HOST = "http://localhost:" + AppHost.PORT;
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		server = AppHost.serve();
	}

	@After
	public void stop() {
		// Stopping with no delay frees the fixed port before the next test serves on it again.
		server.stop(0);
	}

	/**
	 * A list counts as ready only when the top activity is a MainListActivity, its title view
	 * shows the wanted text and its data has arrived; checking the title keeps the wait from
	 * accepting the previous screen while the next one starts.
	 */
	private static MainListActivity waitForList(MainActivity main, String title) {
		AppHost.waitFor(() -> AppHost.top(main) instanceof MainListActivity && title.equals(text(AppHost.top(main), R.id.title))
				&& ((MainListActivity) AppHost.top(main)).getList() != null);
		return (MainListActivity) AppHost.top(main);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Asks the adapter for a new view at the position with no view to reuse, so the result shows
	 * only that row's own binding; the rows are never attached to the list.
	 */
	private static View row(MainListActivity list, int position) {
		ListView view = list.getListView();
		return view.getAdapter().getView(position, null, view);
	}

	private static List<String> titles(MainListActivity list) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getListView().getAdapter().getCount(); i++) {
			titles.add(((TextView) row(list, i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	/**
	 * Fires the list's item click for a position with no row view and an id of 0, since the tests
	 * never lay the rows out.
	 */
	private static void click(MainListActivity list, int position) {
		list.getListView().performItemClick(null, position, 0);
	}

	@Test
	public void startShowsTabsAndTheFirstTabsRows() {
		MainActivity main = AppHost.start();
		TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
		assertEquals("Guide", tabs.getButtonAt(0).getText().toString());
		assertEquals("Events", tabs.getButtonAt(1).getText().toString());
		// After start the first tab is already checked, without any click.
		assertTrue(tabs.getButtonAt(0).isChecked());

		MainListActivity list = waitForList(main, "Guide");
		assertEquals(Arrays.asList("Museums", "Parks", "News", "Tourist Office"), titles(list));
		View office = row(list, 3);
		assertEquals("Maps and tickets", ((TextView) office.findViewById(R.id.description)).getText().toString());
		// The Tourist Office row shows its media marker, keeps the space of its absent stars
		// (INVISIBLE), and drops the fave marker entirely (GONE).
		assertEquals(View.VISIBLE, office.findViewById(R.id.audiovideo).getVisibility());
		assertEquals(View.INVISIBLE, office.findViewById(R.id.rating).getVisibility());
		assertEquals(View.GONE, office.findViewById(R.id.fave).getVisibility());

		// The icon starts on a placeholder and is swapped once the image arrives from the local
		// server; waiting for a different drawable proves the load finished.
		ImageView icon = (ImageView) row(list, 0).findViewById(R.id.icon);
		Drawable placeholder = icon.getDrawable();
		AppHost.waitFor(() -> icon.getDrawable() != placeholder);
	}

	@Test
	public void rowsOpenTheirScreensAndBackReturns() {
		MainActivity main = AppHost.start();
		MainListActivity root = waitForList(main, "Guide");
		click(root, 0);
		MainListActivity museums = waitForList(main, "Museums");
		// A last known position near the museums lets the row show a distance, which ends in "
		// km".
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.5007);
		here.setLongitude(-0.1246);
		shadowOf((LocationManager) museums.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		View history = row(museums, 0);
		assertEquals(View.VISIBLE, history.findViewById(R.id.rating).getVisibility());
		assertEquals(View.VISIBLE, history.findViewById(R.id.audiovideo).getVisibility());
		assertTrue(((TextView) history.findViewById(R.id.text)).getText().toString().endsWith(" km"));

		// Opening an item and pressing back returns the very same list instance, so the group
		// keeps earlier screens instead of rebuilding them.
		click(museums, 0);
		assertEquals("History Museum", text(AppHost.top(main), R.id.title));
		AppHost.top(main).onBackPressed();
		assertSame(museums, AppHost.top(main));
		museums.onBackPressed();
		assertSame(root, AppHost.top(main));

		click(root, 2);
		// News is the third row of the root list; its rows open a web page at the row's URL on the
		// local host.
		MainListActivity news = waitForList(main, "News");
		click(news, 0);
		Activity web = AppHost.top(main);
		assertEquals("Market moves", text(web, R.id.title));
		assertEquals(HOST + "/news/market.html", shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
		web.onBackPressed();
		news.onBackPressed();
		// Back on a nested list only pops it; back on the root list finishes MainActivity itself.
		assertFalse(main.isFinishing());
		root.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void recycledRowsKeepTheirKindAndStars() {
		MainActivity main = AppHost.start();
		MainListActivity guide = waitForList(main, "Guide");
		ListAdapter adapter = guide.getListAdapter();
		// Rows with and without stars use different view types, and each type must lie below the
		// type count, as ListView requires for recycling.
		assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(3));
		assertTrue(adapter.getViewTypeCount() > Math.max(adapter.getItemViewType(0), adapter.getItemViewType(3)));

		// A Guide row without stars is handed to the Museums adapter as its convert view; the
		// rated row must turn its stars back on rather than keep the old INVISIBLE state.
		View unrated = row(guide, 3);
		main.showList("museums", "Museums", 2);
		ListView museums = waitForList(main, "Museums").getListView();
		View reused = museums.getAdapter().getView(0, unrated, museums);
		assertEquals(View.VISIBLE, reused.findViewById(R.id.rating).getVisibility());

		ImageView icon = (ImageView) reused.findViewById(R.id.icon);
		Drawable placeholder = icon.getDrawable();
		AppHost.waitFor(() -> icon.getDrawable() != placeholder);
		Drawable history = icon.getDrawable();
		// Rebinding the recycled view to another row must reset its icon to the placeholder at
		// once, so the first row's image never shows on the second while it loads.
		museums.getAdapter().getView(1, reused, museums);
		assertNotSame(history, icon.getDrawable());
		assertEquals(R.drawable.icon_placeholder, shadowOf(icon.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void sortChoiceReordersRowsAndIsRememberedForTheKey() {
		MainActivity main = AppHost.start();
		main.showList("museums", "Museums", 2);
		// picked while the list still loads
		AppHost.top(main).findViewById(R.id.button_right).performClick();
		// The sort dialog offers four styles here, with Name at index 1.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListAdapter styles = dialog.getListView().getAdapter();
		assertEquals(4, styles.getCount());
		assertEquals("Name", styles.getItem(1));
		shadowOf(dialog).clickOnItem(1);
		MainListActivity museums = waitForList(main, "Museums");
		// Sorting by name puts Art Gallery before History Museum, the reverse of the default
		// order.
		assertEquals(Arrays.asList("Art Gallery", "History Museum"), titles(museums));

		// Reopening the same key must come up already sorted by name, so the choice is kept per
		// list key and not per screen.
		museums.onBackPressed();
		main.showList("museums", "Museums", 2);
		// Waiting for a different top activity first keeps waitForList from matching the old
		// Museums screen, which has the same title.
		AppHost.waitFor(() -> AppHost.top(main) != museums);
		MainListActivity again = waitForList(main, "Museums");
		assertEquals(Arrays.asList("Art Gallery", "History Museum"), titles(again));
		again.findViewById(R.id.button_right).performClick();
		// Choosing Default re-sorts the open list at once; the assertion follows with no wait for
		// a reload.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		assertEquals(Arrays.asList("History Museum", "Art Gallery"), titles(again));
	}

	@Test
	public void tabSwitchClearsTheStackAndShowsThatTab() throws Exception {
		MainActivity main = AppHost.start();
		click(waitForList(main, "Guide"), 0);
		waitForList(main, "Museums");

		TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
		// Switching tabs clears the stack: Museums is gone, and back from Events finishes the
		// activity.
		tabs.getButtonAt(1).performClick();
		MainListActivity events = waitForList(main, "Events");
		assertFalse(tabs.getButtonAt(0).isChecked());
		assertEquals(Arrays.asList("Winter Fair", "Square Concert"), titles(events));
		assertTrue(((TextView) row(events, 0).findViewById(R.id.event)).getText().toString().contains(" - "));
		assertFalse(((TextView) row(events, 1).findViewById(R.id.event)).getText().toString().contains(" - "));

		// A tab whose type names no activity class does nothing when pressed: the top screen stays
		// the same Events list, and back still finishes the activity, so no other screen was
		// stacked.
		tabs.addButton(new JSONObject("{title: {en: 'Map'}, type: 'com.fenlara.lib.NoSuchActivity', options: {}}"), true);
		tabs.getButtonAt(2).performClick();
		assertSame(events, AppHost.top(main));
		events.onBackPressed();
		assertTrue(main.isFinishing());
	}

	@Test
	public void searchSuggestionOpensTheItem() {
		MainActivity main = AppHost.start();
		waitForList(main, "Guide").findViewById(R.id.button_left).performClick();

		Uri suggest = Uri.withAppendedPath(MainProvider.getContentUri(main), SearchManager.SUGGEST_URI_PATH_QUERY);
		// The query text goes in the selection arguments; the provider rejects a suggestion query
		// that has none.
		Cursor c = main.getContentResolver().query(suggest, null, null, new String[]{"galler"}, null);
		assertTrue(c.moveToFirst());
		// A suggestion splits its target into a base URI and an item key; joining them with "/"
		// gives the URI the app's intent handling opens.
		Uri data = Uri.parse(c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)) + "/"
				+ c.getString(c.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
		c.close();
		// Delivering a VIEW intent to the running MainActivity puts the item screen on top.
		main.onNewIntent(new Intent(Intent.ACTION_VIEW, data));
		assertTrue(AppHost.top(main) instanceof ItemTabActivity);
		assertEquals("Art Gallery", text(AppHost.top(main), R.id.title));
	}

	@Test
	public void itemDetailsShowItsDataAndPlayItsAudio() {
		// Robolectric's media player prepares only sources it has been told about; registering the
		// audio URL with a length of 95000 ms lets prepare finish and gives the seek bar a maximum
		// of 95 seconds.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HOST + "/audio/history.mp3"), new ShadowMediaPlayer.MediaInfo(95000, 0));
		MainActivity main = AppHost.start();
		main.showList("museums", "Museums", 2);
		click(waitForList(main, "Museums"), 0);
		Activity item = AppHost.top(main);
		assertEquals("History Museum", text(item, R.id.title));
		assertEquals("The museum tells the story of the town from its first walls.", text(item, R.id.item_description));
		assertEquals("1 Castle Street\nOT1 2AB - Old Town", text(item, R.id.address));
		assertEquals(View.VISIBLE, item.findViewById(R.id.telephone).getVisibility());

		AudioPlayer player = (AudioPlayer) item.findViewById(R.id.audio_player);
		View play = player.findViewById(R.id.button_playpause);
		AppHost.waitFor(play::isEnabled);
		// The private player is read by reflection to fire a buffering update, which the shadow
		// player does not send by itself.
		MediaPlayer mp = ReflectionHelpers.getField(player, "mp");
		((MediaPlayer.OnBufferingUpdateListener) ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener")).onBufferingUpdate(mp, 50);
		assertEquals("Buffering 50%", ((TextView) player.findViewById(R.id.text)).getText().toString());
		play.performClick();
		// Running the looper 5200 ms after play moves progress to 5 whole seconds; the text shows
		// the time left, 95 - 5 = 90 s, as 1:30.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5200));
		SeekBar seek = (SeekBar) player.findViewById(R.id.progress);
		assertEquals(95, seek.getMax());
		assertEquals(5, seek.getProgress());
		assertEquals("1:30", ((TextView) player.findViewById(R.id.text)).getText().toString());
		// Seeking to 60 s and releasing the thumb leaves 95 - 60 = 35 s, shown as 0:35.
		seek.setProgress(60);
		player.onStopTrackingTouch(seek);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals("0:35", ((TextView) player.findViewById(R.id.text)).getText().toString());
		play.performClick();
		assertEquals("Paused", ((TextView) player.findViewById(R.id.text)).getText().toString());

		item.onBackPressed();
		click((MainListActivity) AppHost.top(main), 1);
		Activity art = AppHost.top(main);
		// Art Gallery has no phone number and no audio, so both widgets are removed from the
		// layout.
		assertEquals(View.GONE, art.findViewById(R.id.telephone).getVisibility());
		assertEquals(View.GONE, art.findViewById(R.id.audio_player).getVisibility());
	}

	@Test
	public void unreadableFeedShowsTheUnavailableView() {
		MainActivity main = AppHost.start();
		// Stopping the server before opening News makes the feed unreadable, so the screen must
		// hide its progress spinner and show the unavailable view.
		server.stop(0);
		main.showList("news", "News", 1);
		AppHost.waitFor(() -> AppHost.top(main).findViewById(R.id.rss_service_unavailable).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, AppHost.top(main).findViewById(R.id.progress).getVisibility());
	}
}
