/*
 * Stores and reads one customer user id string in a private SharedPreferences file.
 */
package ru.pelraro.mrgservice.analytics.internal;

import android.content.Context;
import android.content.SharedPreferences;

public class AppsFlyerStorage {
    private static final String PREF_NAME = "mrgs.analytics.appsflyer";
    private static final String CUSTOMER_USER_ID_KEY = "customerUserId";
    private Context context;

    public AppsFlyerStorage(Context context) {
        this.context = context;
    }

    private SharedPreferences getPrefs() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public String getCustomerUserId() {
        // Returns null when no id has been stored yet.
        return getPrefs().getString(CUSTOMER_USER_ID_KEY, null);
    }

    public void setCustomerUserId(String customerUserId) {
        // apply writes to disk asynchronously, but the next getCustomerUserId sees the new value
        // at once.
        getPrefs().edit().putString(CUSTOMER_USER_ID_KEY, customerUserId).apply();
    }
}
