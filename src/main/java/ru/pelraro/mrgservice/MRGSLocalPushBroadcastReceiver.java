package ru.pelraro.mrgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The target of a local notification's alarm: builds the notification from the alarm's intent and
 * shows it.
 */
public class MRGSLocalPushBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "MRGSLocalPushBroadcastReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        MRGSLog.function();
        // The alarm can start the app's process, so the context is set before any module is used.
        if (MRGService.getAppContext() == null) {
            MRGService.setAppContext(context.getApplicationContext());
        }
        // Initialization is tried here when it has not happened yet. Only when both checks fail is
        // the alarm dropped, with a log.
        if (MRGSNotificationCenterImpl.isInitialized() || MRGSNotificationCenterImpl.initialize()) {
            NotificationHelper.MRGSNotification notification = NotificationHelper.makeLocal(context, intent);
            // A null notification is skipped without a log.
            if (notification != null) {
                notification.show();
            }
        } else {
            MRGSLog.error(TAG + " received but MRGSNotifications module not ready");
        }
    }
}
