/*
 * Stand-in for the social network SDK's app link data, under the names the code calls. No
 * network: the deferred link is the one set with setDeferred (none unless set), handed out once,
 * on the main thread.
 */
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class AppLinkData {
    private static final String NATIVE_URL_KEY = "com.facebook.platform.APPLINK_NATIVE_URL";
    private static String deferredUrl;

    /** Gets the deferred link (null if none). */
    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    private final Bundle arguments = new Bundle();

    private AppLinkData(String url) {
        arguments.putString(NATIVE_URL_KEY, url);
    }

    /** The link the app was installed through, handed to the next fetch. */
    public static synchronized void setDeferred(String url) {
        deferredUrl = url;
    }

    /** Fetches the deferred link once. */
    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler callback) {
        final String url;
        synchronized (AppLinkData.class) {
            url = deferredUrl;
            deferredUrl = null;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onDeferredAppLinkDataFetched(url == null ? null : new AppLinkData(url));
            }
        });
    }

    /** The link's arguments. */
    public Bundle getArgumentBundle() {
        return arguments;
    }
}
