package ru.pelraro.mrgservice.internal;

import android.content.Context;

/**
 * A push service (Firebase or HMS) that hands out the device's push token.
 */
public interface PushMessaging {

    String getToken();

    void initialize(Context context);
}
