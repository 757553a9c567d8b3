package com.fyber.utils;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * Sets up the web views that show ad pages: their scripts run, keep storage, and the view takes
 * focus and shows no scroll bars.
 */
public final class WebViewUtils {

	public static void prepare(WebView webView) {
		// Focus in touch mode lets the page's input fields take taps and bring up the keyboard.
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
	}

	public static void configureSettings(WebSettings settings) {
		// The ad pages need scripts and DOM storage to work.
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
	}

	public static void configureView(WebView webView) {
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
	}
}
