/*
 * Runs once for each tapped notification and then closes itself. It makes sure the library has an
 * app context, reads the notification's extras from the starting intent, sends the click to the
 * notification center's local or remote delegate, and then starts the app's launch activity. A
 * local click goes to the group delegate when its group is visible, otherwise to the
 * single-notification delegate, and the group's record is dropped either way. A remote click is
 * tracked before the remote delegate hears of it.
 */
package ru.pelraro.mrgservice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import static ru.pelraro.mrgservice.NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY;
import static ru.pelraro.mrgservice.NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_GROUP_ID_KEY;
import static ru.pelraro.mrgservice.NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_ID_KEY;
import static ru.pelraro.mrgservice.NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_MESSAGE_KEY;
import static ru.pelraro.mrgservice.NotificationHelper.MRGSNotification.MRGS_NOTIFICATION_TITLE_KEY;

/**
 * Opened by a tapped notification: reports the click to the delegates and hands over to the app's
 * launch activity.
 */
public class MRGSGCMActivity extends Activity {

    /**
     * Boolean extra that marks a local notification; when the extra is absent the click is treated
     * as remote.
     */
    private static final String MRGS_NOTIFICATION_IS_LOCAL = "MRGSNotificationIsLocal";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity can run before the library has a context, so the application context is set
        // here, before reportClick uses any module.
        if (MRGService.getAppContext() == null) {
            MRGService.setAppContext(getApplicationContext());
        }
        reportClick(getIntent());

        // The launch intent is null when the package has no launcher activity; then nothing is
        // started and the activity only finishes.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            startActivity(launch);
        }
        finish();
    }

    private void reportClick(Intent data) {
        int id = data.getIntExtra(MRGS_NOTIFICATION_ID_KEY, 0);
        String title = data.getStringExtra(MRGS_NOTIFICATION_TITLE_KEY);
        String message = data.getStringExtra(MRGS_NOTIFICATION_MESSAGE_KEY);
        String payloadJson = data.getStringExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY);
        // A missing or unparsable payload, or JSON that is not an object, becomes an empty map, so
        // the delegates never get a null payload.
        MRGSMap payload = payloadJson != null ? MRGSJson.mapWithString(payloadJson) : null;
        if (payload == null) payload = new MRGSMap();

        MRGSNotificationCenter center = MRGSNotificationCenterImpl.getInstance();
        if (data.getBooleanExtra(MRGS_NOTIFICATION_IS_LOCAL, false)) {
            int groupId = data.getIntExtra(MRGS_NOTIFICATION_GROUP_ID_KEY, 0);
            MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(this);
            // A visible group reports all of its kept payloads in one call instead of this
            // notification's own title, message and payload.
            if (grouping.isGroupVisible(groupId)) {
                center.getLocalGroupDelegate().clickOnNotificationGroup(groupId, grouping.getGroupPayloads(groupId));
            } else {
                center.getLocalDelegate().clickOnNotification(id, title, message, payload, true);
            }
            // The group's record is removed whichever delegate was called.
            grouping.remove(groupId);
        } else {
            NotificationTracker.trackClick(id);
            MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate = center.getRemoteDelegate();
            // The remote delegate may be unset; the click has still been tracked above.
            if (delegate != null) {
                delegate.clickOnNotification(id, title, message, payload, false);
            }
        }
    }
}
