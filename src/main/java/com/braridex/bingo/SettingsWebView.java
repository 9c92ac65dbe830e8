/*
 * Loads one of two server pages into the WebView, chosen by the intent's urlid extra: 1, or no
 * extra at all, gives the terms page, 2 gives the how-to-play page, and any other value leaves the
 * view blank.
 */
package com.braridex.bingo;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.braridex.bingo.utils.UrlUtils;

/**
 * Shows the terms of service (urlid 1) or how to play (urlid 2) page.
 */
public class SettingsWebView extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settingswebview);

		WebView webView = (WebView) findViewById(R.id.settingswebview_wv);
		int urlid = getIntent().getIntExtra("urlid", 1);
		if (urlid == 1) {
			webView.loadUrl(UrlUtils.getTermsOfServiceUrl());
		} else if (urlid == 2) {
			webView.loadUrl(UrlUtils.getHowToPlayUrl());
		}
	}
}
