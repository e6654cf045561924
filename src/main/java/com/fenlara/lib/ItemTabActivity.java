/*
 * Shows one item's details inside the tab group. It reads the BaseItem passed in the intent and
 * loads the full Item by key from the shared DataAdapter. That Item fills the title bar, row,
 * description, address and contact fields. The first audio, if any, goes into an AudioPlayer that
 * is stopped when the screen is destroyed. Back is handed to the hosting MainActivityGroup so that
 * it pops its own stack.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.BaseItem;
import com.fenlara.lib.data.DataAdapter;
import com.fenlara.lib.data.Item;
import com.fenlara.lib.data.Media;
import com.fenlara.lib.widget.AudioPlayer;
import com.fenlara.lib.widget.MainListItem;
import com.fenlara.lib.widget.NavBar;

import java.util.List;

/**
 * The details of one item: its row, description, address, contacts and first audio.
 */
public class ItemTabActivity extends Activity {
	public static final String EXTRA_BASEITEM = "com.fenlara.extra.baseitem";

	private AudioPlayer player;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_details);

		// Only the key of the passed row is used; every field shown comes from the Item read back
		// from the database.
		BaseItem base = (BaseItem) getIntent().getSerializableExtra(EXTRA_BASEITEM);
		DataAdapter data = DataAdapter.getInstance(this);
		Item item = data.getItem(base.key);

		((NavBar) findViewById(R.id.topbar)).setTitle(item.title);
		((MainListItem) findViewById(R.id.item_row)).setItem(item);
		((TextView) findViewById(R.id.item_description)).setText(
				Html.fromHtml(item.description == null ? "" : item.description));
		((TextView) findViewById(R.id.address)).setText(item.getAddress());
		// Telephone and email rows collapse unless the Item reports one.
		showIf(R.id.telephone, item.hasTelephone(), item.telephone);
		showIf(R.id.email, item.hasEmail(), item.email);

		player = (AudioPlayer) findViewById(R.id.audio_player);
		// Only the first entry of this list is played, and an empty list hides the player.
		List<Media> audios = data.getMedia(item.key, "audio");
		if (audios.isEmpty()) {
			player.setVisibility(View.GONE);
		} else {
			player.load(audios.get(0).url, audios.get(0).caption);
		}
	}

	/**
	 * The text is set either way; present alone decides visibility, and GONE removes the view from
	 * the layout.
	 */
	private void showIf(int id, boolean present, String text) {
		TextView view = (TextView) findViewById(id);
		view.setText(text);
		view.setVisibility(present ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onBackPressed() {
		((MainActivityGroup) getParent()).onBackPressed();
	}

	@Override
	protected void onDestroy() {
		player.stop();
		super.onDestroy();
	}
}
