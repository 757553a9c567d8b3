/*
 * Stand-in for Firebase's app setup on the device (a device service not here). Keeps the app
 * context that initializeApp was given.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp defaultApp;

    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized");
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return context;
    }
}
