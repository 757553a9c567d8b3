/*
 * Adapts the Google Play services advertising-ID lookup to the library's own AdvertisingIdClient
 * interface. The returned Info is wrapped in GoogleInfo, so callers read the ID and the
 * limit-ad-tracking flag without touching the Google type.
 */
package ru.pelraro.mrgservice.internal.identifier.google;

import android.content.Context;

import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;

public class GoogleAdvertisingIdClient implements AdvertisingIdClient {
    
    /**
     * Read-only wrapper: each getter forwards straight to the wrapped Play services object.
     */
    public static final class GoogleInfo implements Info {

        private com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info;

        private GoogleInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.Info info) {
            this.info = info;
        }

        @Override
        public String getId() {
            return info.getId();
        }

        @Override
        public boolean isLimitAdTrackingEnabled() {
            return info.isLimitAdTrackingEnabled();
        }

        @Override
        public String toString() {
            return "GoogleInfo{" +
                    "info=" + info +
                    '}';
        }
        
    }
    
    @Override
    public Info getAdvertisingIdInfo(Context context) throws Exception {
        // No result is cached, so every call performs a new lookup, and any exception from Play
        // services passes unchanged to the caller.
        return new GoogleInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context));
    }

}
