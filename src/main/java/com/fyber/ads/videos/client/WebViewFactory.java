/*
 * Builds the client's web view, applying the shared WebViewUtils setup first and then the rewarded
 * video settings, the client's chrome and web view clients and its JavaScript bridge.
 */
package com.fyber.ads.videos.client;

import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fyber.utils.SdkVersion;
import com.fyber.utils.WebViewUtils;

import java.util.concurrent.Callable;

final class WebViewFactory implements Callable<WebView> {
	final RewardedVideoClient client;

	WebViewFactory(RewardedVideoClient owner) {
		client = owner;
	}

	private final WebView createWebView() throws Exception {
		final WebView webView = new WebView(client.context);

		final WebSettings settings = webView.getSettings();
		WebViewUtils.prepare(webView);
		WebViewUtils.configureSettings(settings);
		WebViewUtils.configureView(webView);

		// This setting exists only from API level 17, so older devices skip it; turning the
		// gesture requirement off lets media start without a tap.
		if (SdkVersion.isAtLeast(Build.VERSION_CODES.JELLY_BEAN_MR1)) {
			webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}

		// Set after WebViewUtils.configureSettings, so this value replaces any wide view port
		// setting made there.
		settings.setUseWideViewPort(false);

		webView.setBackgroundColor(Color.BLACK);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(client.getChromeClient());
		webView.setWebViewClient(client.getWebViewClient());

		// Exposes the client's jsBridge to page scripts as the global object SynchJS.
		webView.addJavascriptInterface(client.jsBridge, "SynchJS");

		return webView;
	}

	@Override
	public final WebView call() throws Exception {
		return createWebView();
	}
}
