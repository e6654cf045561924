package com.fenlara.lib;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.data.DataAdapter;

/**
 * The launcher: builds the data off the main thread with a progress bar, then opens MainActivity.
 */
public class SplashScreen extends Activity {
	// Parsing steps fill the bar up to here; DbGenerator takes it on from 60 while downloading
	private static final int PARSE_SHARE = 60;

	/**
	 * Bound to the main looper, so both update methods can be called from the generation thread.
	 */
	private static final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Static so the static update methods can reach the bar. It stays null until the first
	 * onCreate.
	 */
	private static ProgressBar progressBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		progressBar = (ProgressBar) findViewById(R.id.progress);

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... args) {
				// The first getInstance builds the data, so that work happens here, off the main
				// thread. Later callers get the built instance.
				DataAdapter.getInstance(SplashScreen.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				startActivity(new Intent(SplashScreen.this, MainActivity.class));
				finish();
			}
		}.execute();
	}

	/**
	 * One parsing step; may be called from any thread.
	 */
	public static void update() {
		handler.post(new Runnable() {
			public void run() {
				// Capped at PARSE_SHARE: with a max of 100, 60 steps fill the bar to 60 and any
				// further steps are dropped.
				if (progressBar != null && progressBar.getProgress() < PARSE_SHARE) {
					progressBar.incrementProgressBy(1);
				}
			}
		});
	}

	/**
	 * Sets the bar; may be called from any thread.
	 */
	public static void update(final int max, final int progress) {
		handler.post(new Runnable() {
			public void run() {
				if (progressBar != null) {
					// The max is set first, because setProgress clamps to the current max.
					progressBar.setMax(max);
					progressBar.setProgress(progress);
				}
			}
		});
	}
}
