/*
 * Stand-in for the HMS instance id (push token) service: hands out one token, generated once
 * and kept in the app's preferences.
 */
package com.huawei.hms.aaid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class HmsInstanceId {

    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context.getApplicationContext());
    }

    public String getToken() {
        synchronized (HmsInstanceId.class) {
            SharedPreferences preferences = context.getSharedPreferences("hms.aaid", Context.MODE_PRIVATE);
            String token = preferences.getString("token", null);
            if (token == null) {
                token = "hms-" + UUID.randomUUID();
                preferences.edit().putString("token", token).apply();
            }
            return token;
        }
    }
}
