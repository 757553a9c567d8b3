/*
 * Stand-in for HMS push messaging's settings: keeps the auto-init flag.
 */
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {

    private static final HmsMessaging instance = new HmsMessaging();

    private volatile boolean autoInitEnabled;

    public static HmsMessaging getInstance(Context context) {
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }
}
