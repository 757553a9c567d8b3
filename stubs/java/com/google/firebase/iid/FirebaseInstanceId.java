/*
 * Stand-in for Firebase's instance id (push token) service: hands out one token, generated
 * once and kept in the app's preferences.
 */
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        SharedPreferences preferences = FirebaseApp.getInstance().getApplicationContext()
                .getSharedPreferences("firebase.iid", 0);
        // Never null here; Firebase may give null at first.
        String token = preferences.getString("token", null);
        if (token == null) {
            token = "fcm-" + UUID.randomUUID();
            preferences.edit().putString("token", token).apply();
        }
        return token;
    }
}
