/*
 * Shows one web page titled from EXTRA_TITLE inside the tab group, handing Back to the hosting
 * MainActivityGroup so that it drops this screen from its stack.
 */
package com.fenlara.lib;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.map2app.VoloGratisLondon.ahJzfm1hcDJhcHAtcGxhdGZvcm1yHgsSC1VzZXJBY2NvdW50GK2DXQwLEgNBcHAY1twDDA.R;
import com.fenlara.lib.widget.NavBar;

/**
 * A titled screen that shows one web page, such as a feed entry.
 */
public class WebViewActivity extends Activity {
	public static final String EXTRA_TITLE = "com.fenlara.extra.title";
	public static final String EXTRA_URL = "com.fenlara.extra.url";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		((NavBar) findViewById(R.id.topbar)).setTitle(getIntent().getStringExtra(EXTRA_TITLE));
		WebView webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient makes followed links load in this view instead of another app.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
	}

	@Override
	public void onBackPressed() {
		((MainActivityGroup) getParent()).onBackPressed();
	}
}
