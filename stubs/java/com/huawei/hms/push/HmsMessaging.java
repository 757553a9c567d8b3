/*
 * Stand-in for HMS push messaging's settings: the auto-init switch, which has nothing to start here.
 */
package com.huawei.hms.push;

import android.content.Context;

public class HmsMessaging {

    private static final HmsMessaging instance = new HmsMessaging();

    public static HmsMessaging getInstance(Context context) {
        return instance;
    }

    /**
     * No-op in this stub; in HMS it switches automatic token creation on or off.
     */
    public void setAutoInitEnabled(boolean enabled) {
    }
}
