/*
 * Hosts a JavaScript-enabled web view for the page URL passed in the launching intent, and
 * destroys the view with the activity.
 */
package com.fyber.ads.ofw;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the offer wall page of the intent's EXTRA_URL and returns RESULT_OK when closed.
 */
public class OfferWallActivity extends Activity {

	public static final String EXTRA_URL = "EXTRA_URL";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
		// The result is set as soon as the page starts loading, so the caller gets RESULT_OK
		// however the page is left.
		setResult(RESULT_OK);
	}

	@Override
	protected void onDestroy() {
		// The web view is destroyed before the superclass teardown.
		webView.destroy();
		super.onDestroy();
	}
}
