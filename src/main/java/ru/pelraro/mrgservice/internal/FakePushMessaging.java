/*
 * Fallback PushMessaging for when no real provider could be created: both methods only log that
 * push notifications are not installed, and getToken returns null.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;

import ru.pelraro.mrgservice.MRGSLog;

public class FakePushMessaging implements PushMessaging {

    private static final String TAG = FakePushMessaging.class.getSimpleName();

    @Override
    public String getToken() {
        MRGSLog.vp(TAG + " getToken(), failed: push notification was not installed");
        return null;
    }

    @Override
    public void initialize(Context context) {
        MRGSLog.vp(TAG + " initialize(context), failed: push notification was not installed");
    }
}
