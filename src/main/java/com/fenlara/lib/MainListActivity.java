/*
 * Sets up a category list from its intent. Key, list type and title come from the extras showList
 * sets, but a tab's JSON options, when present, supply the key instead. The sort remembered for
 * that key is looked up, then two background tasks load the list and its itinerary.
 */
package com.fenlara.lib;

import android.content.Intent;
import android.os.Bundle;

import com.fenlara.lib.data.ConfigManager;
import com.fenlara.lib.util.Log;
import com.fenlara.lib.widget.GenericListActivity;
import com.fenlara.lib.widget.TabButton;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of one category, opened by MainActivity.showList or by a tab.
 */
public class MainListActivity extends GenericListActivity {
	private static final String TAG = "MainListActivity";
	public static final String EXTRA_KEY = "com.fenlara.extra.key";
	public static final String EXTRA_TITLE = "com.fenlara.extra.title";
	public static final String EXTRA_TYPE = "com.fenlara.extra.type";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		key = intent.getStringExtra(EXTRA_KEY);
		listType = intent.getIntExtra(EXTRA_TYPE, 0);
		String options = intent.getStringExtra(TabButton.EXTRA_OPTIONS);
		if (options != null) {
			try {
				// If the options are not valid JSON or lack "key", the error is logged and the key
				// from EXTRA_KEY stays.
				key = new JSONObject(options).getString("key");
			} catch (JSONException e) {
				Log.e(TAG, "Error reading tab options: " + e.getMessage());
			}
		}
		setTitle(intent.getStringExtra(EXTRA_TITLE));
		sort = ConfigManager.getInstance().getSort(key);

		new DbListTask().execute(key, sort);
		new DbItineraryTask().execute(key);
	}
}
