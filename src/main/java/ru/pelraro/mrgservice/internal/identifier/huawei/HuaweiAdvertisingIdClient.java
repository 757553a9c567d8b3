/*
 * Adapts the Huawei Mobile Services advertising-ID lookup to the library's AdvertisingIdClient
 * interface. It wraps the HMS Info in HuaweiInfo so callers see the same getters as for the Google
 * client.
 */
package ru.pelraro.mrgservice.internal.identifier.huawei;

import android.content.Context;

import ru.pelraro.mrgservice.internal.identifier.AdvertisingIdClient;

public class HuaweiAdvertisingIdClient implements AdvertisingIdClient {

    /**
     * Read-only wrapper: each getter forwards straight to the wrapped HMS object.
     */
    public static final class HuaweiInfo implements Info {

        private com.huawei.hms.ads.identifier.AdvertisingIdClient.Info info;

        private HuaweiInfo(com.huawei.hms.ads.identifier.AdvertisingIdClient.Info info) {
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
            return "HuaweiInfo{" +
                    "info=" + info +
                    '}';
        }

    }

    @Override
    public Info getAdvertisingIdInfo(Context context) throws Exception {
        // Nothing is cached, so each call performs a new lookup, and any HMS exception reaches the
        // caller unchanged.
        return new HuaweiInfo(com.huawei.hms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context));
    }

}
