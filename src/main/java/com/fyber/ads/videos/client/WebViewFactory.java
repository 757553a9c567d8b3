package com.fyber.ads.videos.client;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fyber.utils.SdkVersion;
import com.fyber.utils.WebViewUtils;

import java.util.concurrent.Callable;

/**
 * Builds the client's web view; done through a Callable so a caller can run it on the thread it
 * picks.
 */
final class WebViewFactory implements Callable {
	final RewardedVideoClient client;

	WebViewFactory(RewardedVideoClient owner) {
		client = owner;
	}

	private final WebView createWebView() throws Exception {
		final WebView ret = new WebView(client.context);

		final WebSettings settings = ret.getSettings();
		WebViewUtils.prepare(ret);
		WebViewUtils.configureSettings(settings);
		WebViewUtils.configureView(ret);

		// setMediaPlaybackRequiresUserGesture only exists from API 17, so the call is guarded.
		final int api = 17;
		if (SdkVersion.isAtLeast(api)) {
			final boolean playRequiresInteraction = false;
			// Lets videos start without a tap.
			ret.getSettings().setMediaPlaybackRequiresUserGesture(playRequiresInteraction);
		}

		final boolean useWideViewport = false;
		settings.setUseWideViewPort(useWideViewport);

		final int blackColor = 0xFF000000;
		// A value of 0 is SCROLLBARS_INSIDE_OVERLAY.
		final int scrollBarsInsideOverlay = 0x00000000;
		ret.setBackgroundColor(blackColor);
		ret.setScrollBarStyle(scrollBarsInsideOverlay);
		ret.setWebChromeClient(client.getChromeClient());
		ret.setWebViewClient(client.getWebViewClient());

		// Page scripts reach the bridge under the name SynchJS.
		ret.addJavascriptInterface(client.jsBridge, "SynchJS");

		return ret;
	}

	@Override
	public final Object call() throws Exception {
		return createWebView();
	}
}
