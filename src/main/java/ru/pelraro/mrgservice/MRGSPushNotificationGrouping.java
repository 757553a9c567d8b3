package ru.pelraro.mrgservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Local notifications shown under one group id: their messages and payloads, and the id of the
 * first one, under which the group notification replaces it. Kept in shared preferences, since
 * the alarm receiver and the click can run in a new process. Every caller (those receivers and the
 * click activity) runs on the main thread, so it takes no lock.
 */
class MRGSPushNotificationGrouping {

    private static final String PREFERENCES = "MRGSPushNotificationGrouping";
    private static final String ID_KEY = "id";
    private static final String MESSAGES_KEY = "messages";
    private static final String PAYLOADS_KEY = "payloads";

    private final SharedPreferences preferences;

    private MRGSPushNotificationGrouping(Context context) {
        // The application context is used so the store does not hold the receiver's or activity's
        // context.
        preferences = context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    static MRGSPushNotificationGrouping instance(Context context) {
        // Each call builds a new object. All state lives in the preferences, so every instance
        // reads the same groups.
        return new MRGSPushNotificationGrouping(context);
    }

    /** Group id 0 means no group: nothing is kept. */
    void add(int groupId, int notificationId, MRGSMap developerPayload, String message) {
        if (groupId == 0) {
            return;
        }
        MRGSMap group = group(groupId);
        // Only the first notification of a group sets ID_KEY. Later ones keep that id, so the
        // group notification replaces the first one.
        if (group == null) {
            group = new MRGSMap().addObject(ID_KEY, notificationId)
                    .addObject(MESSAGES_KEY, new MRGSList())
                    .addObject(PAYLOADS_KEY, new MRGSList());
        }
        ((MRGSList) group.valueForKey(MESSAGES_KEY)).add(message != null ? message : "");
        ((MRGSList) group.valueForKey(PAYLOADS_KEY)).add(developerPayload != null ? developerPayload : new MRGSMap());
        // apply() writes to disk later. Reads through the preferences in this process see the new
        // value at once.
        preferences.edit().putString(String.valueOf(groupId), group.asJsonString()).apply();
    }

    /** A group is shown as one group notification once it holds more than one message. */
    boolean isGroupVisible(int groupId) {
        // For example, the first add gives 1 message and the group is not shown. The second add
        // gives 2 and the group notification is shown.
        return getGroupMessages(groupId).size() > 1;
    }

    int getNotificationId(int groupId) {
        MRGSMap group = group(groupId);
        // The id comes back from JSON as a Number. An unknown group gives 0.
        return group != null ? ((Number) group.valueForKey(ID_KEY)).intValue() : 0;
    }

    List<String> getGroupMessages(int groupId) {
        List<String> result = new ArrayList<>();
        MRGSMap group = group(groupId);
        if (group != null) {
            for (Object message : (MRGSList) group.valueForKey(MESSAGES_KEY)) {
                result.add(String.valueOf(message));
            }
        }
        return result;
    }

    MRGSList getGroupPayloads(int groupId) {
        MRGSMap group = group(groupId);
        return group != null ? (MRGSList) group.valueForKey(PAYLOADS_KEY) : new MRGSList();
    }

    /** Forgets the group, once its notification is clicked or dismissed. */
    void remove(int groupId) {
        preferences.edit().remove(String.valueOf(groupId)).apply();
    }

    private MRGSMap group(int groupId) {
        String json = preferences.getString(String.valueOf(groupId), null);
        // Groups are stored under their id as a decimal string, e.g. group 7 under "7".
        return json != null ? MRGSJson.mapWithString(json) : null;
    }
}
