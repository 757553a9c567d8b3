package ru.pelraro.mrgservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears a local notification dismissed by the user and forgets the messages of its group.
 */
public class MRGSNotificationDeleteReceiver extends BroadcastReceiver {

    private static final String EXTRA_GROUP_ID = "group_id";

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra gives group 0. The grouping store never keeps group 0, so that remove
        // drops nothing.
        MRGSPushNotificationGrouping.instance(context).remove(intent.getIntExtra(EXTRA_GROUP_ID, 0));
    }
}
