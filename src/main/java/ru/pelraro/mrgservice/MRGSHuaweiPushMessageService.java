/*
 * Receives push messages and token refreshes from the Huawei push service. For a message, it sets
 * the app context, makes sure the notification center is initialized, then builds a notification
 * from the data map and shows it. For a new token, it sends the token to the server when the app
 * is active, and otherwise stores it.
 */
package ru.pelraro.mrgservice;

import android.content.Context;

import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

import java.util.Map;

public class MRGSHuaweiPushMessageService extends HmsMessageService {

    private static final String TAG = "MRGSHuaweiPushMessageService";

    private void showNotification(Context context, Map<String, String> message) {
        NotificationHelper.MRGSNotification mrgsNotification = NotificationHelper.makeRemote(context, message);
        // When makeRemote returns null, nothing is tracked or shown.
        if (mrgsNotification != null) {
            // The id is marked pending before the notification is shown.
            NotificationTracker.trackPending(mrgsNotification.notificationId);
            mrgsNotification.show();
        }
    }

    boolean isReady() {
        // The short-circuit tries initialize only when not yet initialized. Readiness then needs
        // initialize to return true and the center to report initialized afterwards.
        return MRGSNotificationCenterImpl.isInitialized()
                || (MRGSNotificationCenterImpl.initialize() && MRGSNotificationCenterImpl.isInitialized());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        MRGSLog.function();
        // The context is set first because the service may run without the app having set it.
        MRGService.setAppContext(getApplicationContext());

        Map<String, String> remoteData = message.getDataOfMap();

        MRGSLog.v(TAG + " received new remote message");
        if (isReady()) {
            showNotification(this, remoteData);
        } else {
            MRGSLog.error(TAG + " received but MRGSNotifications module not ready");
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        MRGSLog.vp(TAG + " receive token:" + token);
        try {
            // App context may not be set yet
            if (MRGService.getAppContext() == null) {
                MRGService.setAppContext(getApplicationContext());
            }
            // The token is sent right away only while the app is active; otherwise it is saved for
            // later.
            if (MRGService.instance().isAppActive()) {
                MRGSPushNotificationHandler.sendTokenToServerAsync(token);
                MRGSLog.vp(TAG + String.format("Token has been refreshed: %s", token));
            } else {
                NotificationTokenStore.savePushToken(token);
                MRGSLog.v(TAG + String.format("Token has been refreshed and stored: %s", token));
            }
        } catch (Exception e) {
            MRGSLog.error(TAG + "Fail to refresh Firebase token", e);
        }
    }
}
