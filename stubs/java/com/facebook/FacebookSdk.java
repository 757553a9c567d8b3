/*
 * Stand-in for the social network SDK's entry, under the names the code calls. No network: it
 * only keeps the app's context; dialogs can show once it is initialised.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static Context applicationContext;

    private FacebookSdk() {
    }

    /** Initialises the SDK with the app's context. */
    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static synchronized boolean isInitialized() {
        return applicationContext != null;
    }
}
