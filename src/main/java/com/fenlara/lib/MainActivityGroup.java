package com.fenlara.lib;

import android.app.ActivityGroup;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.widget.TabButton;

import java.util.LinkedList;

/**
 * Hosts child activities as a stack in the content area of its layout; the top one shows.
 */
public class MainActivityGroup extends ActivityGroup {
	/**
	 * Ids of the started children, from the bottom up. The last one is the child showing.
	 */
	private final LinkedList<String> stack = new LinkedList<String>();
	/**
	 * Counts every start so that each id is new, even after pops. A reused id would make the
	 * manager hand back the old activity instead of starting a new one.
	 */
	private int started = 0;

	/**
	 * Pushes a child; an intent with TabButton.EXTRA_CLEARSTACK set replaces the whole stack.
	 */
	public void startChildActivity(Intent intent) {
		if (intent.getBooleanExtra(TabButton.EXTRA_CLEARSTACK, false)) {
			while (!stack.isEmpty()) {
				getLocalActivityManager().destroyActivity(stack.removeLast(), true);
			}
		}
		String id = "child" + started++;
		stack.addLast(id);
		show(getLocalActivityManager().startActivity(id, intent).getDecorView());
	}

	/**
	 * Drops the top child and shows the one below; finishes at the root.
	 */
	@Override
	public void onBackPressed() {
		// At the root, back finishes the whole group.
		if (stack.size() <= 1) {
			finish();
			return;
		}
		getLocalActivityManager().destroyActivity(stack.removeLast(), true);
		// Starting the kept child again with its own intent resumes it as it was
		String id = stack.getLast();
		Intent intent = getLocalActivityManager().getActivity(id).getIntent();
		show(getLocalActivityManager().startActivity(id, intent).getDecorView());
	}

	private void show(View view) {
		ViewGroup area = (ViewGroup) findViewById(R.id.content_area);
		// The content area only ever holds the top child's view.
		area.removeAllViews();
		area.addView(view);
	}
}
