/*
 * Stand-in for the Huawei push service's base class: a Service that the device's push service
 * hands incoming data messages and refreshed tokens to. No push channel here; a caller (the
 * device, or a test) calls onMessageReceived / onNewToken on it.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
