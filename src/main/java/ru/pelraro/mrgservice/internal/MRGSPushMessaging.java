/*
 * Holds one process-wide PushMessaging chosen from the "billing" option and forwards getToken and
 * initialize to it. init must run before getInstance returns anything. init logs problems with the
 * options but still builds an instance: Huawei for "huawei", Google for any other value, including
 * null. If building the provider throws any Throwable, FakePushMessaging is used instead.
 */
package ru.pelraro.mrgservice.internal;

import android.content.Context;
import android.os.Bundle;

import ru.pelraro.mrgservice.MRGSLog;
import ru.pelraro.mrgservice.internal.google.GooglePushMessaging;
import ru.pelraro.mrgservice.internal.huawei.HuaweiPushMessaging;

public class MRGSPushMessaging implements PushMessaging {

    private static final String TAG = MRGSPushMessaging.class.getSimpleName();

    private static MRGSPushMessaging instance;

    private PushMessaging pushMessaging;

    private MRGSPushMessaging(PushMessaging pushMessaging) {
        this.pushMessaging = pushMessaging;
    }

    /**
     * Only logs; unlike the check in MRGSAdvertisingIdClient, it returns nothing and never stops
     * init.
     */
    private static void checkOptions(Bundle options) {
        if (options == null) {
            MRGSLog.vp(TAG + " cannot init, cause options is null");
        } else if (options.isEmpty()) {
            MRGSLog.vp(TAG + " cannot init, cause options is empty");
        } else if (!options.containsKey("billing")) {
            MRGSLog.vp(TAG + " cannot init, cause billing type not found");
        }
    }

    private static PushMessaging createInstance(String billing) {
        try {
            if ("huawei".equals(billing)) {
                return new HuaweiPushMessaging();
            } else {
                return new GooglePushMessaging();
            }
        } catch (Throwable throwable) {
            MRGSLog.vp(TAG + " createInstance, failed: " + throwable);
            return new FakePushMessaging();
        }
    }

    /**
     * Returns null until init has run.
     */
    public static PushMessaging getInstance() {
        return instance;
    }

    public static void init(Bundle options) {
        MRGSLog.function();
        checkOptions(options);
        String billing = null;
        if (options != null && options.containsKey("billing")) {
            // The cast throws ClassCastException if "billing" holds anything other than a String.
            billing = (String) options.get("billing");
        }
        // Each call to init replaces the previous instance.
        instance = new MRGSPushMessaging(createInstance(billing));
    }

    @Override
    public String getToken() {
        return pushMessaging.getToken();
    }

    @Override
    public void initialize(Context context) {
        pushMessaging.initialize(context);
    }
}
