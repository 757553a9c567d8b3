/*
 * Chooses an AdvertisingIdClient from the "billing" option and exposes its getAdvertisingIdInfo
 * through a static singleton. init builds the Huawei client for "huawei" and the Google client for
 * any other value, but only when checkOptions passes. Otherwise the previous instance, null at
 * first, is left unchanged. getAdvertisingIdInfo therefore needs a successful init and passes on
 * any exception the chosen client throws.
 */
package ru.pelraro.mrgservice.internal.identifier;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.identifier.google.GoogleAdvertisingIdClient;
import ru.pelraro.mrgservice.internal.identifier.huawei.HuaweiAdvertisingIdClient;

public class MRGSAdvertisingIdClient {

    private static final String TAG = MRGSAdvertisingIdClient.class.getSimpleName();

    private static MRGSAdvertisingIdClient instance;

    private AdvertisingIdClient advertisingIdClient;

    private MRGSAdvertisingIdClient(AdvertisingIdClient advertisingIdClient) {
        this.advertisingIdClient = advertisingIdClient;
    }

    /**
     * Returns true only for a non-null, non-empty bundle that contains "billing"; each failing
     * case is logged.
     */
    private static boolean checkOptions(Bundle options) {
        if (options == null) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
        } else if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
        } else if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
        } else {
            return true;
        }
        return false;
    }

    /**
     * There is no Throwable catch here, unlike the push selector, so a failed construction
     * propagates out of init.
     */
    private static AdvertisingIdClient createInstance(String billing) {
        if ("huawei".equals(billing)) {
            return new HuaweiAdvertisingIdClient();
        } else {
            return new GoogleAdvertisingIdClient();
        }
    }

    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) throws Exception {
        // Without a successful init, instance is null and this throws NullPointerException.
        return instance.advertisingIdClient.getAdvertisingIdInfo(context);
    }

    public static void init(Bundle options) {
        MRGSLog.function();
        if (checkOptions(options)) {
            String billing = (String) options.get("billing");
            AdvertisingIdClient advertisingIdClient = createInstance(billing);
            instance = new MRGSAdvertisingIdClient(advertisingIdClient);
        }
    }
}
