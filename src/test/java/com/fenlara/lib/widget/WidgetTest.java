/*
 * Builds the weather, category picker and tab bar widgets directly on a bare activity and checks
 * what they display and how they change state. The weather icon is served from a temporary PNG
 * file through a file URI, so no server is needed, and the decoded image is compared back to the
 * bitmap that was written.
 */
package com.fenlara.lib.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.AppHost;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.weather.WeatherCurrentCondition;
import com.fenlara.lib.weather.WeatherForecastCondition;
import com.fenlara.lib.weather.WeatherForecastInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.MalformedURLException;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Widgets that no screen hosts, created by a caller with the project's layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	/**
	 * A plain Activity with no app layout gives the widgets a context to inflate their own layouts
	 * into.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/**
	 * A 2x2 bitmap with differing pixels, so sameAs can tell the decoded icon apart from a
	 * placeholder or any other image.
	 */
	private final Bitmap iconBitmap = Bitmap.createBitmap(new int[]{Color.RED, Color.RED, Color.BLUE, Color.GREEN}, 2, 2, Bitmap.Config.ARGB_8888);

	/**
	 * Writes the bitmap as lossless PNG to a temp file and returns its file: URI, so the icon
	 * loads through the same URL path as a web address.
	 */
	private String iconUrl() throws Exception {
		File icon = File.createTempFile("icon", ".png");
		FileOutputStream out = new FileOutputStream(icon);
		iconBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return icon.toURI().toString();
	}

	@Test
	public void weatherViewsShowTheirData() throws Exception {
		WeatherForecastInfo info = new WeatherForecastInfo();
		info.city = "Old Town";
		WeatherCurrentCondition now = new WeatherCurrentCondition();
		now.iconURL = iconUrl();
		now.temp = 21;
		now.dayofWeek = "Mon";
		now.condition = "Sunny";
		now.wind = "Wind: N 10 km/h";
		now.humidity = "Humidity: 40%";
		// Both constructors go through the same checks, so each must inflate the full layout.
		for (WeatherMainView view : new WeatherMainView[]{new WeatherMainView(activity), new WeatherMainView(activity, null)}) {
			ImageView icon = (ImageView) view.findViewById(R.id.icon);
			Drawable before = icon.getDrawable();
			view.setData(info, now, true);
			// fetched off the main thread, which shows it only when its looper runs
			assertSame(before, icon.getDrawable());
			AppHost.waitFor(() -> icon.getDrawable() != before);
			assertTrue(iconBitmap.sameAs(((BitmapDrawable) icon.getDrawable()).getBitmap()));
			assertEquals("Old Town", text(view, R.id.city));
			assertEquals("Mon", text(view, R.id.day));
			assertEquals("Sunny", text(view, R.id.condition));
			assertEquals("Wind: N 10 km/h", text(view, R.id.wind));
			assertEquals("Humidity: 40%", text(view, R.id.humidity));
			// The temperature is shown with a degree sign and no unit.
			assertEquals("21°", text(view, R.id.temp));
		}

		WeatherForecastCondition day = new WeatherForecastCondition();
		day.iconURL = now.iconURL;
		day.tempMin = 12;
		day.tempMax = 20;
		day.dayofWeek = "Tue";
		day.condition = "Rain";
		WeatherDetailView detail = new WeatherDetailView(activity);
		// The flag only picks the unit label: true shows °C, false °F, and the number is not
		// converted.
		detail.setData(day, true);
		assertEquals("Tue", text(detail, R.id.day));
		assertEquals("Rain", text(detail, R.id.condition));
		assertEquals("Min 12°C", text(detail, R.id.min));
		assertEquals("Max 20°C", text(detail, R.id.max));
		detail.setData(day, false);
		assertEquals("Max 20°F", text(detail, R.id.max));
		// A URL with no scheme fails while being parsed, and setData lets the
		// MalformedURLException through to its caller.
		day.iconURL = "no such scheme";
		assertThrows(MalformedURLException.class, () -> detail.setData(day, true));
	}

	@Test
	public void categoryPickerRowsShowTitlesAndCheckThroughCheckable() {
		BaseItem museums = new BaseItem();
		museums.title = "Museums";
		CategoryPickerItem item = new CategoryPickerItem(activity);
		item.setItem(museums);
		assertEquals("Museums", text(item, R.id.title));
		// The inner checkbox is not clickable, so taps go to the row, which keeps the checked
		// state through Checkable.
		assertFalse(item.findViewById(R.id.checkbox).isClickable());
		item.setChecked(true);
		assertTrue(item.isChecked());
		// toggle flips the state from checked to unchecked; setChecked(false) on an unchecked row
		// leaves it unchecked.
		item.toggle();
		assertFalse(item.isChecked());
		item.setChecked(false);
		assertFalse(item.isChecked());

		CategoryPickerDivider divider = new CategoryPickerDivider(activity);
		divider.setItem(museums);
		assertEquals("Museums", text(divider, R.id.title));
	}

	@Test
	public void tabBarSelectsWithoutClickingAndShowsBadges() throws Exception {
		TabBar bar = new TabBar(activity, null);
		bar.addButton(new JSONObject("{title: {en: 'One'}, options: {}}"), true);
		bar.addButton(new JSONObject("{title: {en: 'Two'}, options: {}}"), true);
		int[] clicks = {0};
		bar.setOnButtonClickListener(v -> clicks[0]++);
		// setSelected checks a button by its id without firing the click listener, so the count
		// stays at 0.
		bar.setSelected(bar.getButtonAt(1).id);
		assertTrue(bar.getButtonAt(1).isChecked());
		assertFalse(bar.getButtonAt(0).isChecked());
		assertEquals(0, clicks[0]);

		// Badges are shown and hidden by tab index, and a hidden badge is INVISIBLE, keeping its
		// space, not GONE.
		bar.showBadge(0);
		assertEquals(View.VISIBLE, bar.getButtonContainerAt(0).findViewById(R.id.badge).getVisibility());
		assertEquals(View.INVISIBLE, bar.getButtonContainerAt(1).findViewById(R.id.badge).getVisibility());
		bar.hideBadge(0);
		assertEquals(View.INVISIBLE, bar.getButtonContainerAt(0).findViewById(R.id.badge).getVisibility());
	}
}
