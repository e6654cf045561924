/*
 * Starts the app through AppHost as a user would, then reads the tab bar and the first tab's list
 * and prints them as plain text: one line of tab titles, then the list's heading and each row's
 * title indented beneath it.
 */
package com.fenlara.lib;

import android.widget.ListView;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.widget.TabBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (see README): starts the app in its host and prints the main screen. The
 * normal test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	@Test
	public void start() {
		MainActivity main = AppHost.start();
		TabBar tabs = (TabBar) main.findViewById(R.id.tabbar);
		StringBuilder screen = new StringBuilder("Tabs:");
		// The tab bar gives no count, so the loop stops at the first index whose button container
		// is null.
		for (int i = 0; tabs.getButtonContainerAt(i) != null; i++) {
			screen.append(" [").append(tabs.getButtonAt(i).getText()).append(']');
		}
		MainListActivity list = (MainListActivity) AppHost.top(main);
		screen.append("\nList: ").append(((TextView) list.findViewById(R.id.title)).getText());
		ListView rows = list.getListView();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// Each row is built fresh by the adapter with no view to reuse, so its title comes
			// from the adapter's own binding, not from a laid-out list.
			TextView title = (TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title);
			screen.append("\n  ").append(title.getText());
		}
		System.out.println(screen);
	}
}
