/*
 * Fetches a store's advertising id with its limit-ad-tracking flag; the lookup may throw.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;

/**
 * A store's advertising-id service.
 */
public interface AdvertisingIdClient {

    interface Info {
        String getId();

        boolean isLimitAdTrackingEnabled();
    }

    Info getAdvertisingIdInfo(Context context) throws Exception;
}
