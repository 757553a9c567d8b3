/*
 * Wraps one local notification around the MRGSMap parsed from its JSON, so the notification and
 * its saved form are the same data. Each getter reads one key through one of four typed helpers
 * that never throw on a missing or mistyped value. Strings come from toString, numbers fall back
 * to a default, and nested maps fall back to a fresh empty map. The two nested classes only hold
 * the fields that describe notification channels and channel groups for the notification center.
 */
package ru.pelraro.mrgservice;

import android.app.NotificationManager;

import java.util.Date;

/**
 * A local notification, kept as the JSON map it is created from and saved as.
 * The date is in seconds since 1970.
 * @ingroup PushNotifications
 */
public class MRGSPushNotification {

    /**
     * This map is never replaced after construction, and getJson serializes this same map.
     */
    private final MRGSMap data;

    private MRGSPushNotification(MRGSMap data) {
        this.data = data;
    }

    /**
     * @param json the notification's JSON ("id", "title", "message", "date", ...)
     * @return the notification, or null when the JSON cannot be read
     */
    public static MRGSPushNotification create(String json) {
        MRGSMap map = MRGSJson.mapWithString(json);
        // JSON that cannot be parsed gives null rather than an object with an empty map, so
        // callers must check for null. The constructor is private, so this is the only way to
        // build a notification.
        return map != null ? new MRGSPushNotification(map) : null;
    }

    public String getJson() {
        return data.asJsonString();
    }

    public int getId() { return intValue("id", 0); }

    public String getTitle() { return stringValue("title"); }

    public String getMessage() { return stringValue("message"); }

    /** The icon's resource name; the notification center's icon when none is given. */
    public String getIcon() {
        String icon = stringValue("icon");
        return icon != null ? icon : MRGSNotificationCenterImpl.getInstance().getPushIcon();
    }

    public String getLargeIcon() { return stringValue("largeIcon"); }

    /**
     * The stored value is in seconds and is converted to milliseconds, so "date": 60 gives 60000
     * ms after the epoch. A missing or non-numeric date gives the epoch itself.
     */
    public Date getDate() { return new Date(longValue("date") * 1000); }

    public String getSound() { return stringValue("sound"); }

    public int getBadgeNumber() { return intValue("badge", 0); }

    public int getGroupId() { return intValue("groupId", 0); }

    public String getGroupTitle() { return stringValue("groupTitle"); }

    public String getGroupMessage() { return stringValue("groupMessage"); }

    public int getCustomViewId() { return intValue("customViewId", 0); }

    public int getCustomGroupCounterId() { return intValue("customGroupCounterId", 0); }

    public int getVisibility() { return intValue("visibility", NotificationHelper.MRGSNotification.DEFAULT_VISIBILITY); }

    public MRGSMap getCustomImage() { return mapValue("customImage"); }

    public MRGSMap getCustomText() { return mapValue("customText"); }

    public MRGSMap getCutomTextStrings() { return mapValue("customTextStrings"); }

    public MRGSMap getDeveloperPayload() { return mapValue("developerPayload"); }

    public String getChannelId() { return stringValue("channelId"); }

    public String getChannelName() { return stringValue("channelName"); }

    public String getChannelGroupId() { return stringValue("channelGroupId"); }

    public String getChannelGroupName() { return stringValue("channelGroupName"); }

    private String stringValue(String key) {
        Object value = data.valueForKey(key);
        // Any non-null value is turned into a string, so a numeric "title" of 5 comes back as "5".
        return value != null ? value.toString() : null;
    }

    private long longValue(String key) {
        Object value = data.valueForKey(key);
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    /**
     * A value that is not a Number, including a numeric string, returns defaultValue, so getId on
     * {"id":"7"} returns 0.
     */
    private int intValue(String key, int defaultValue) {
        Object value = data.valueForKey(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    private MRGSMap mapValue(String key) {
        Object value = data.valueForKey(key);
        // A new empty map is returned when the key is absent, so callers never get null. Entries
        // put into that map are not stored back into data.
        return value instanceof MRGSMap ? (MRGSMap) value : new MRGSMap();
    }

    /**
     * A notification channel (Android 8.0+)
     */
    public static class MRGSPushNotificationChannel {
        public String Id;
        public String Name;
        public String Description;
        public String Group;
        public String Sound;
        public boolean ShowLights;
        public boolean ShouldVibrate;
        /**
         * A channel built without setting Importance gets the platform's default importance.
         */
        public int Importance = NotificationManager.IMPORTANCE_DEFAULT;

        @Override
        public String toString() {
            // Description, ShowLights and ShouldVibrate are left out of this text.
            return "MRGSPushNotificationChannel{Id=" + Id + ", Name=" + Name + ", Group=" + Group
                    + ", Importance=" + Importance + ", Sound=" + Sound + "}";
        }
    }

    /**
     * A group of notification channels (Android 8.0+)
     */
    public static class MRGSPushNotificationChannelsGroup {
        public String Id;
        public String Name;

        @Override
        public String toString() {
            return "MRGSPushNotificationChannelsGroup{Id=" + Id + ", Name=" + Name + "}";
        }
    }
}
