/*
 * Builds the tab bar from a JSON array in the app's assets. Clicking a tab starts its screen as a
 * child in the inherited activity stack. A search suggestion delivered as a VIEW intent is opened
 * both at launch and when the running activity gets a new intent. open routes an item by type to
 * showList, showWebView or showItem, and each packs the extras its target screen reads before
 * pushing it with startChildActivity.
 */
package com.fenlara.lib;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.DataAdapter;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.TabBar;
import com.fenlara.lib.widget.TabButton;

import java.io.InputStream;
import java.util.Scanner;

import org.json.JSONArray;

/**
 * The main screen: a TabBar over a stack of list, item and web screens.
 */
public class MainActivity extends MainActivityGroup {
	private static final String TAG = "MainActivity";
	private static final String TABS = "tabs/tabs.json";

	private TabBar tabBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		tabBar = (TabBar) findViewById(R.id.tabbar);
		try {
			InputStream in = getAssets().open(TABS);
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// asset as one string.
			JSONArray tabs = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			in.close();
			for (int i = 0; i < tabs.length(); i++) {
				tabBar.addButton(tabs.getJSONObject(i), true);
			}
		} catch (Exception e) {
			// Failures are only logged: a failed read adds no buttons, while a failed object
			// mid-array keeps those added before it.
			Log.e(TAG, "Error reading tabs: " + e.getMessage());
		}
		tabBar.setOnButtonClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				TabButton button = (TabButton) view;
				tabBar.setSelected(button.id);
				Intent intent = button.getIntent();
				if (intent != null) {
					// The tab's own title travels as EXTRA_TITLE, which MainListActivity uses as
					// its screen title.
					startChildActivity(intent.putExtra(MainListActivity.EXTRA_TITLE, button.title));
				}
			}
		});
		tabBar.getButtonAt(0).setChecked(true);

		// A launch from a picked suggestion opens that item straight away.
		openSuggestion(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		openSuggestion(intent);
	}

	/**
	 * A picked search suggestion arrives as a VIEW intent on the provider's item/key URI.
	 */
	private void openSuggestion(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
			// The URI names a single item, so only the cursor's first row is turned into a
			// BaseItem.
			Cursor c = getContentResolver().query(intent.getData(), null, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					open(new BaseItem(c));
				}
				c.close();
			}
		}
	}

	/**
	 * Opens an item as a click on its row does.
	 */
	private void open(BaseItem item) {
		// Example: type 3 is a category and opens a list; type 6 (TYPE_RSS_ENTRY) opens its key as
		// a web page, since feed entries keep their link in key; any other type opens the item
		// details.
		if (BaseItem.isList(item.type)) {
			showList(item.key, item.title, item.type);
		} else if (item.type == DataAdapter.TYPE_RSS_ENTRY) {
			showWebView(item.title, item.key);
		} else {
			showItem(item);
		}
	}

	public void showList(String key, String title, int type) {
		Intent intent = new Intent(this, MainListActivity.class);
		intent.putExtra(MainListActivity.EXTRA_KEY, key);
		intent.putExtra(MainListActivity.EXTRA_TITLE, title);
		intent.putExtra(MainListActivity.EXTRA_TYPE, type);
		startChildActivity(intent);
	}

	public void showItem(BaseItem item) {
		Intent intent = new Intent(this, ItemTabActivity.class);
		intent.putExtra(ItemTabActivity.EXTRA_BASEITEM, item);
		startChildActivity(intent);
	}

	public void showWebView(String title, String url) {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra(WebViewActivity.EXTRA_TITLE, title);
		intent.putExtra(WebViewActivity.EXTRA_URL, url);
		startChildActivity(intent);
	}
}
