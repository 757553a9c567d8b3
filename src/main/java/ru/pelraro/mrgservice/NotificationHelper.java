/*
 * Builds and posts Android notifications from two sources: local notifications carried as Intent
 * extras, and server pushes carried as a string map whose "aps" and "params" entries hold JSON.
 * makeLocal and makeRemote check that the notification type is enabled, and for pushes that "aps"
 * parses, then return a LocalNotification or RemoteNotification, or null. Each subclass
 * constructor parses its input into the shared fields of MRGSNotification. show() then calls the
 * delegate and, only while the app is not active, creates the channel group and channel before
 * posting. The shared builder calls back into contentIntent and customContentView, and local
 * notifications also pass through MRGSPushNotificationGrouping so that messages in one group can
 * be merged.
 */
package ru.pelraro.mrgservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.List;
import java.util.Map;
import java.util.Set;

import ru.pelraro.mrgservice.utils.MRGSResources;
import ru.pelraro.mrgservice.utils.MRGSStringUtils;

class NotificationHelper {
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /**
     * Returns null instead of a notification when local notifications are switched off, so callers
     * must check for null before calling show().
     */
    static MRGSNotification makeLocal(Context context, Intent data) {
        // 2 is the local notification type
        if (!MRGSNotificationCenterImpl.getInstance().isNotificationsEnabled(2)) {
            MRGSLog.v(TAG + " local notifications are disabled");
            return null;
        }

        return new LocalNotification(context, data);
    }

    /**
     * Validates the push before constructing it because the RemoteNotification constructor parses
     * "aps" again and reads it with no null check. A push with no "aps" entry, or with one that
     * MRGSJson cannot turn into a map, is logged and dropped by returning null. Pushes are also
     * dropped while type 3 is disabled.
     */
    static MRGSNotification makeRemote(Context context, Map<String, String> data) {

        // 3 is the push notification type
        if (!MRGSNotificationCenterImpl.getInstance().isNotificationsEnabled(3)) {
            MRGSLog.v(TAG + " push notifications are disabled");
            return null;
        }

        Set<String> keys = data.keySet();
        MRGSLog.v(TAG + " keyset is: " + keys);
        String apsJson = data.get(RemoteNotification.APS_KEY);
        if (apsJson == null) {
            MRGSLog.v(String.format(TAG + " Receive push notification with wrong format: %s. Skip it.", data));
            return null;
        }

        MRGSMap aps = MRGSJson.mapWithString(apsJson);
        if (aps == null) {
            MRGSLog.v(TAG + " Map with string " + apsJson + " returns null. Skip it.");
            return null;
        }

        return new RemoteNotification(context, data);
    }

    /**
     * Holds the fields shared by both notification kinds and turns them into a NotificationCompat
     * builder. Subclasses fill the fields in their constructors and supply the click intent, the
     * optional custom layout and the delegate call. The MRGS_* keys below name the Intent extras
     * that local notifications are read from; both subclasses also use them to pass data to
     * MRGSGCMActivity when the notification is tapped.
     */
    abstract static class MRGSNotification {
        static final String MRGS_NOTIFICATION_TITLE_KEY = "MRGSNotificationTitle";
        static final String MRGS_NOTIFICATION_MESSAGE_KEY = "MRGSNotificationMessage";
        static final String MRGS_NOTIFICATION_ID_KEY = "MRGSNotificationId";

        static final String MRGS_NOTIFICATION_GROUP_ID_KEY = "MRGSNotificationGroupId";
        static final String MRGS_NOTIFICATION_GROUP_TITLE_KEY = "MRGSNotificationGroupTitle";
        static final String MRGS_NOTIFICATION_GROUP_MESSAGE_KEY = "MRGSNotificationGroupMessage";

        static final String MRGS_NOTIFICATION_CUSTOM_VIEW_ID_KEY = "MRGSNotificationCustomViewId";
        static final String MRGS_NOTIFICATION_CUSTOM_TEXT_KEY = "MRGSNotificationCustomText";
        static final String MRGS_NOTIFICATION_CUSTOM_IMAGE_KEY = "MRGSNotificationCustomImage";
        static final String MRGS_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY = "MRGSNotificationCustomTextStrings";
        static final String MRGS_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY = "MRGSNotificationCustomGroupCounterId";

        static final String MRGS_NOTIFICATION_SMALL_ICON_KEY = "MRGSNotificationIcon";
        static final String MRGS_NOTIFICATION_LARGE_ICON_KEY = "MRGSLargeNotificationIcon";
        static final String MRGS_NOTIFICATION_CHANNEL_ID_KEY = "MRGSLargeNotificationChannelId";
        static final String MRGS_NOTIFICATION_CHANNEL_NAME_KEY = "MRGSLargeNotificationChannelName";
        static final String MRGS_NOTIFICATION_CHANNEL_GROUP_ID_KEY = "MRGSLargeNotificationChannelGroupId";
        static final String MRGS_NOTIFICATION_CHANNEL_GROUP_NAME_KEY = "MRGSLargeNotificationChannelGroupName";
        static final String MRGS_NOTIFICATION_CHANNEL_VISIBILITY_KEY = "MRGSLargeNotificationChannelVisibility";
        static final String MRGS_NOTIFICATION_BADGE_KEY = "MRGSNotificationBadgeNumber";
        static final String MRGS_NOTIFICATION_SOUND_KEY = "MRGSNotificationSound";

        static final String MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY = "MRGSNotificationDeveloperPayload";



        private static final String TAG = MRGSNotification.class.getSimpleName();
        protected Context context;
        protected int notificationId;
        protected String title;
        protected String message;
        /**
         * The channel and group defaults match the fallbacks in RemoteNotification.analiseAps, so
         * a push without channel fields lands in the same channel as a local notification without
         * them.
         */
        protected String channelId = "MRGS_DEFAULT_CHANNEL";
        protected String channelName = "Default";
        protected String channelGroupId = "MRGS_DEFAULT_CHANNEL_GROUP";
        protected String channelGroupName = "Default";
        /**
         * Only values above zero are applied as the notification number; 0 leaves it unset.
         */
        protected int badge = 0;
        /**
         * null or "default" selects the system default sound; any other value is a resource name
         * under res/raw.
         */
        protected String sound = null;

        protected boolean enableLights = true;
        protected boolean shouldVibrate = true;

        /**
         * -1000 is a sentinel meaning no visibility was supplied, so setVisibility leaves the
         * builder's own default in place.
         */
        protected static final int DEFAULT_VISIBILITY = -1000;
        protected int visibility = DEFAULT_VISIBILITY;

        /**
         * 0 means no icon was resolved; createNotificationBuilder then skips setSmallIcon.
         */
        protected int smallIcon = 0;
        protected int largeIcon = 0;

        private MRGSNotification(Context context) {
            this.context = context;
        }

        /**
         * Must run before createChannelIfNeeded, because the channel is created with
         * channelGroupId as its group. An existing group is left as it is, so a new
         * channelGroupName for a known id is not applied.
         */
        protected final void createChannelGroupIfNeeded() {
            MRGSNotificationCenter notifications = MRGSNotificationCenterImpl.getInstance();
            if (!notifications.isNotificationGroupExists(context, channelGroupId)) {
                MRGSPushNotification.MRGSPushNotificationChannelsGroup channelsGroup = new MRGSPushNotification.MRGSPushNotificationChannelsGroup();
                channelsGroup.Id = channelGroupId;
                channelsGroup.Name = channelGroupName;
                notifications.createNotificationChannelGroup(context, channelsGroup);
                MRGSLog.v(TAG + " notification group created: " + channelGroupId);
            } else {
                MRGSLog.v(TAG + " notification group exists: " + channelGroupId);
            }
        }

        /**
         * Creates the channel only when channelId is new, copying the lights, vibration and sound
         * settings at that moment. An existing channel is left untouched, so later notifications
         * with the same id but different settings do not change it. The sound is copied only when
         * non-empty.
         */
        protected final void createChannelIfNeeded() {
            MRGSNotificationCenter notifications = MRGSNotificationCenterImpl.getInstance();
            if (!notifications.isNotificationChannelExists(context, channelId)) {
                MRGSPushNotification.MRGSPushNotificationChannel channel = new MRGSPushNotification.MRGSPushNotificationChannel();
                channel.Id = channelId;
                channel.Name = channelName;
                channel.Group = channelGroupId;
                channel.ShowLights = enableLights;
                channel.ShouldVibrate = shouldVibrate;
                if (!MRGSStringUtils.isEmpty(sound))
                    channel.Sound = sound;
                notifications.createNotificationChannel(context, channel);
                MRGSLog.v(TAG + " notification channel created: " + channelId);
            } else {
                MRGSLog.v(TAG + " notification channel exists: " + channelId);
            }
        }

        protected abstract void callDelegate();

        protected abstract PendingIntent contentIntent();

        protected abstract RemoteViews customContentView();

        public abstract void show();

        /**
         * Uses the title and message fields; LocalNotification calls createNotificationBuilder
         * directly with the group title and message for its merged inbox notification.
         */
        protected final Notification createNotification() {
            return createNotificationBuilder(title, message).build();
        }

        /**
         * Assembles the notification from the shared fields and calls contentIntent() and
         * customContentView() on the subclass, so those must work once the constructor has
         * finished. Tapping the notification opens the content intent and then dismisses the
         * notification because of auto-cancel. BigTextStyle lets long messages expand beyond one
         * line.
         */
        protected final NotificationCompat.Builder createNotificationBuilder(String title, String msg) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

            builder.setContentTitle(title);
            builder.setContentText(msg);
            builder.setTicker(title);
            builder.setWhen(System.currentTimeMillis());
            builder.setContentIntent(contentIntent());
            builder.setAutoCancel(true);

            NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
            bigTextStyle.bigText(msg);
            builder.setStyle(bigTextStyle);

            if (smallIcon != 0) builder.setSmallIcon(smallIcon);

            // largeIcon may be 0 when nothing was resolved; a null bitmap simply leaves the large
            // icon unset.
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), largeIcon);
            if (bitmap != null) builder.setLargeIcon(bitmap);

            if (badge > 0) builder.setNumber(badge);

            // Collects vibration and default sound into one flag set, which is passed to
            // setDefaults after the sound decision below.
            int defaults = 0;
            if (shouldVibrate) defaults |= Notification.DEFAULT_VIBRATE;
            setVisibility(builder, visibility);

            // Custom sounds are looked up in res/raw; otherwise the system default sound is used
            if (sound != null && !sound.equals("default")) {
                Uri soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + this.sound);
                builder.setSound(soundUri);
            } else {
                defaults |= Notification.DEFAULT_SOUND;
            }
            builder.setDefaults(defaults);

            // The same custom layout is used for both the collapsed and the expanded view; without
            // one the standard template with BigTextStyle is shown.
            RemoteViews remoteViews = customContentView();
            if (remoteViews != null) builder.setCustomContentView(remoteViews);
            if (remoteViews != null) builder.setCustomBigContentView(remoteViews);

            // Must stay last: it snapshots the fully configured builder, including custom views,
            // as the public version.
            setPublicVersion(builder, visibility);
            return builder;
        }

        /**
         * Only VISIBILITY_PUBLIC triggers this, so the lock-screen copy is identical to the full
         * notification; other values add no public version.
         */
        private void setPublicVersion(NotificationCompat.Builder builder, int visibilityValue) {
            if (visibilityValue == Notification.VISIBILITY_PUBLIC) {
                builder.setPublicVersion(builder.build());
            }
        }

        private void setVisibility(NotificationCompat.Builder builder, int visibilityValue) {
            if (visibilityValue != DEFAULT_VISIBILITY) {
                builder.setVisibility(visibilityValue);
            }
        }
    }

    /**
     * Local notification built from the Intent delivered for a scheduled notification. It differs
     * from a push by grouping messages by group id, by adding a delete intent, and by taking the
     * custom view, image and text ids directly as resource ids from the extras.
     */
    private static class LocalNotification extends MRGSNotification {
        private static final String TAG = LocalNotification.class.getSimpleName();
        /**
         * Offsets the PendingIntent request code, so that notification id 7 uses request code
         * 1007.
         */
        private static final int REQUEST_CODE_BASE = 1000;
        private static final String MRGS_NOTIFICATION_IS_LOCAL = "MRGSNotificationIsLocal";
        private static final String EXTRA_GROUP_ID = "group_id";

        /**
         * 0 when the extra is missing; all ungrouped notifications then share group 0 in
         * MRGSPushNotificationGrouping.
         */
        private int notificationGroupId = 0;
        /**
         * View id of a counter in the custom layout; when non-zero, grouping is shown through the
         * custom view instead of an inbox-style notification.
         */
        private int customGroupCounterId = 0;
        private String groupTitle;
        private String groupMessage;
        private final Intent data;
        private String developerPayloadJson;
        private MRGSMap developerPayload;

        /**
         * Local notifications start with lights and vibration off; analiseData sets no value for
         * either, so channels created here never get them.
         */
        private LocalNotification(Context context, Intent data) {
            super(context);
            this.data = data;
            this.enableLights = false;
            this.shouldVibrate = false;

            analiseData();
        }

        /**
         * Copies every supported extra into fields. Channel fields keep their defaults when the
         * extra is absent, while visibility, icons and badge fall back to the numeric defaults.
         * The developer payload is always a non-null map, empty when the JSON is missing or cannot
         * be parsed, so the delegate and grouping never receive null.
         */
        private void analiseData() {
            notificationId = data.getIntExtra(MRGS_NOTIFICATION_ID_KEY, 0);
            notificationGroupId = data.getIntExtra(MRGS_NOTIFICATION_GROUP_ID_KEY, 0);
            title = data.getStringExtra(MRGS_NOTIFICATION_TITLE_KEY);
            message = data.getStringExtra(MRGS_NOTIFICATION_MESSAGE_KEY);

            String channelId = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_ID_KEY);
            if (channelId != null) this.channelId = channelId;

            String channelName = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_NAME_KEY);
            if (channelName != null) this.channelName = channelName;

            String channelGroupId = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_GROUP_ID_KEY);
            if (channelGroupId != null) this.channelGroupId = channelGroupId;

            String channelGroupName = data.getStringExtra(MRGS_NOTIFICATION_CHANNEL_GROUP_NAME_KEY);
            if (channelGroupName != null) this.channelGroupName = channelGroupName;

            this.visibility = data.getIntExtra(MRGS_NOTIFICATION_CHANNEL_VISIBILITY_KEY, DEFAULT_VISIBILITY);

            this.smallIcon = data.getIntExtra(MRGS_NOTIFICATION_SMALL_ICON_KEY, 0);
            this.largeIcon = data.getIntExtra(MRGS_NOTIFICATION_LARGE_ICON_KEY, 0);
            this.sound = data.getStringExtra(MRGS_NOTIFICATION_SOUND_KEY);

            groupTitle = data.getStringExtra(MRGS_NOTIFICATION_GROUP_TITLE_KEY);
            groupMessage = data.getStringExtra(MRGS_NOTIFICATION_GROUP_MESSAGE_KEY);
            badge = data.getIntExtra(MRGS_NOTIFICATION_BADGE_KEY, 0);

            customGroupCounterId = data.getIntExtra(MRGS_NOTIFICATION_CUSTOM_GROUP_COUNTER_ID_KEY, 0);

            developerPayloadJson = data.getStringExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY);
            MRGSMap payloadMap = null;
            if (developerPayloadJson != null) {
                payloadMap = MRGSJson.mapWithString(developerPayloadJson);
            }
            if (payloadMap == null) payloadMap = new MRGSMap();
            developerPayload = payloadMap;
        }

        @Override
        protected void callDelegate() {
            MRGSPushNotificationHandler.MRGSPushNotificationExDelegate localDelegate = MRGSNotificationCenterImpl.getInstance().getLocalDelegate();
            if (localDelegate != null) {
                localDelegate.receivedNotification(notificationId, title, message, developerPayload, true);
            }
        }

        @Override
        public void show() {
            try {
                callDelegate();

                if (!MRGService.instance()._isAppActive) {
                    createChannelGroupIfNeeded();
                    createChannelIfNeeded();
                    MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(context);
                    grouping.add(notificationGroupId, notificationId, developerPayload, message);

                    final Notification notification;

                    if (grouping.isGroupVisible(notificationGroupId)) {
                        notification = createGroupNotification();
                        // Both branches attach the delete intent so dismissing the notification
                        // reports its group id to MRGSNotificationDeleteReceiver.
                        notification.deleteIntent = deleteIntent();
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(grouping.getNotificationId(notificationGroupId), notification);
                    } else {
                        notification = createNotification();
                        notification.deleteIntent = deleteIntent();
                        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                        manager.notify(notificationId, notification);
                    }

                    MRGSMetrics.addMetric(-6, 1, 0, notificationId);

                    MRGSLog.v(TAG + " showNotification");
                } else {
                    MRGSLog.v(TAG + " App is active. Local push will not be shown.");
                }
            } catch (Throwable throwable) {
                MRGSLog.error(throwable);
            }

            MRGSNotificationCenterImpl.getInstance().removeLocalPush(notificationId);
        }

        @Override
        protected PendingIntent contentIntent() {
            Intent intent = new Intent(context, MRGSGCMActivity.class);
            intent.putExtra(MRGS_NOTIFICATION_TITLE_KEY, title);
            intent.putExtra(MRGS_NOTIFICATION_MESSAGE_KEY, message);
            intent.putExtra(MRGS_NOTIFICATION_ID_KEY, notificationId);
            intent.putExtra(MRGS_NOTIFICATION_GROUP_ID_KEY, notificationGroupId);
            intent.putExtra(MRGS_NOTIFICATION_IS_LOCAL, true);

            if (developerPayloadJson != null)
                intent.putExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY, developerPayloadJson);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            int requestCode = REQUEST_CODE_BASE + notificationId;
            return PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @Override
        protected RemoteViews customContentView() {
            int layoutId = data.getIntExtra(MRGS_NOTIFICATION_CUSTOM_VIEW_ID_KEY, 0);
            RemoteViews remoteViews = null;
            if (layoutId != 0) {
                remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                withImages(remoteViews);
                withTexts(remoteViews);
                withCounts(remoteViews);
            }
            return remoteViews;
        }

        /**
         * Shows the number of messages in the group only when there is more than one. For example,
         * 3 messages set the counter text to "3" and make it visible, and 1 message hides it with
         * GONE. Nothing is done when no counter view id was given.
         */
        private void withCounts(RemoteViews remoteViews) {
            if (customGroupCounterId != 0) {
                MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(context);
                List<String> groupMessages = grouping.getGroupMessages(notificationGroupId);
                if (groupMessages.size() > 1) {
                    remoteViews.setTextViewText(customGroupCounterId, String.valueOf(groupMessages.size()));
                    remoteViews.setViewVisibility(customGroupCounterId, View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(customGroupCounterId, View.GONE);
                }
            }
        }

        /**
         * The JSON maps view ids, written as decimal strings, to drawable resource ids stored as
         * integers. For example, {"2131230800": 2131165300} sets that image view to that drawable.
         */
        private void withImages(RemoteViews remoteViews) {
            String jsonValue = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_IMAGE_KEY);
            if (!TextUtils.isEmpty(jsonValue)) {
                MRGSMap imagesMap = MRGSJson.mapWithString(jsonValue);

                for (Map.Entry<Object, Object> entry : imagesMap.entrySet()) {
                    remoteViews.setImageViewResource(Integer.parseInt((String) entry.getKey()), (int)entry.getValue());
                }
            }
        }

        /**
         * Applies two maps in order: view id to string resource id, resolved through the app's
         * resources, then view id to literal text. Because literals are applied second, a view
         * named in both maps ends up with the literal text.
         */
        private void withTexts(RemoteViews remoteViews) {
            String jsonResValue = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_TEXT_KEY);
            if (!TextUtils.isEmpty(jsonResValue)) {
                MRGSMap resourcesMap = MRGSJson.mapWithString(jsonResValue);

                for (Map.Entry<Object, Object> entry : resourcesMap.entrySet()) {
                    String id = (String) entry.getKey();
                    String text = context.getResources().getString((int) entry.getValue());
                    remoteViews.setTextViewText(Integer.parseInt(id), text);
                }
            }

            String jsonValue = data.getStringExtra(MRGS_NOTIFICATION_CUSTOM_TEXT_STRINGS_KEY);
            if (!TextUtils.isEmpty(jsonValue)) {
                MRGSMap stringsMap = MRGSJson.mapWithString(jsonValue);

                for (Map.Entry<Object, Object> entry : stringsMap.entrySet()) {
                    String id = (String) entry.getKey();
                    String text = (String) entry.getValue();
                    remoteViews.setTextViewText(Integer.parseInt(id), text);
                }
            }
        }

        /**
         * With a custom counter view, the regular notification is reused and the count is shown by
         * withCounts. Otherwise an inbox-style notification is built with the group title and
         * message, listing at most five messages. For example, 8 messages give 5 lines and the
         * summary "+3 more".
         */
        private Notification createGroupNotification() {
            if (customGroupCounterId != 0) {
                return createNotification();
            }

            NotificationCompat.Builder builder = createNotificationBuilder(groupTitle, groupMessage);
            NotificationCompat.InboxStyle notificationStyle = new NotificationCompat.InboxStyle(builder);

            MRGSPushNotificationGrouping grouping = MRGSPushNotificationGrouping.instance(context);
            List<String> individualMessages = grouping.getGroupMessages(notificationGroupId);

            int maxDisplayedMessages = 5;
            int count = 0;
            int nonDisplayCount = 0;

            for (int i = 0; i < individualMessages.size(); i++) {

                String msg = individualMessages.get(i);

                if (count < maxDisplayedMessages) {
                    notificationStyle.addLine(msg);
                } else {
                    nonDisplayCount += 1;
                }

                count++;
            }

            if (nonDisplayCount > 0) {
                notificationStyle.setSummaryText("+" + nonDisplayCount + " more");
            }

            Notification notification = notificationStyle.build();
            // Set on the built Notification as well, in addition to the builder's auto-cancel.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            return notification;
        }

        /**
         * The request code is the group id and FLAG_CANCEL_CURRENT is used, so each new
         * notification in a group replaces the previous delete PendingIntent for that group.
         */
        private PendingIntent deleteIntent() {
            Intent intent = new Intent(context, MRGSNotificationDeleteReceiver.class);
            intent.putExtra(EXTRA_GROUP_ID, notificationGroupId);
            return PendingIntent.getBroadcast(context, notificationGroupId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
    }

    /**
     * Server push built from the message data map. Its title, text, channel, badge and sound come
     * from the "aps" JSON, and its optional icons, vibration, visibility and custom layout come
     * from the "params" JSON, which is also forwarded as the developer payload.
     */
    private static class RemoteNotification extends MRGSNotification {

        private static final String TAG = RemoteNotification.class.getSimpleName() + ": ";

        private static final String NOTIFICATION_ID_KEY = "ref";
        private static final String APS_KEY = "aps";
        private static final String APS_TITLE_KEY = "title";
        private static final String APS_MESSAGE_KEY = "alert";
        private static final String APS_CHANNEL_ID_KEY = "channelid";
        private static final String APS_CHANNEL_NAME_KEY = "channelname";
        private static final String APS_CHANNEL_GROUP_ID_KEY = "channelgroupid";
        private static final String APS_CHANNEL_GROUP_NAME_KEY = "channelgroupname";
        private static final String APS_BADGE_KEY = "badge";
        private static final String APS_SOUND_KEY = "sound";

        private static final String PARAMS_KEY = "params";
        private static final String PARAMS_SMALL_ICON_KEY = "icon";
        private static final String PARAMS_LARGE_ICON_KEY = "largeIcon";
        private static final String PARAMS_VIBRATE_KEY = "vibrate";
        private static final String PARAMS_VISIBILITY_KEY = "visibility";

        private static final String PARAMS_CUSTOM_NOTIFICATION_KEY = "custom_notification";
        private static final String PARAMS_CUSTOM_NOTIFICATION_TEXTS_KEY = "texts";
        private static final String PARAMS_CUSTOM_NOTIFICATION_IMAGES_KEY = "images";
        private static final String PARAMS_CUSTOM_NOTIFICATION_LAYOUT_KEY = "layout";

        /**
         * Placeholders that a text value in the custom_notification texts map may hold to insert
         * the push title or message instead of literal text.
         */
        private static final String TITLE_TEMPLATE = "$TITLE$";
        private static final String MESSAGE_TEMPLATE = "$MESSAGE$";

        private static final String TYPE_DRAWABLE = "drawable";
        private static final String TYPE_MIPMAP = "mipmap";

        private String developerPayloadJson = null;
        private MRGSMap customNotification = null;

        /**
         * Default icons are resolved first so that icons named in params can override them.
         */
        RemoteNotification(Context context, Map<String, String> extras) {
            super(context);
            this.enableLights = true;

            setUpDefaultsNotificationIcon();
            analiseData(extras);
        }

        /**
         * The "ref" entry becomes the notification id and is parsed as a decimal int. The raw
         * "params" string is kept as the developer payload even though only some of its keys are
         * read.
         */
        private void analiseData(Map<String, String> data) {
            notificationId = Integer.parseInt(data.get(NOTIFICATION_ID_KEY));

            MRGSMap aps = MRGSJson.mapWithString(data.get(APS_KEY));
            analiseAps(aps);

            developerPayloadJson = data.get(PARAMS_KEY);
            if (developerPayloadJson != null) {
                MRGSMap params = MRGSJson.mapWithString(developerPayloadJson);
                analiseParams(params);
            }
        }

        /**
         * The title falls back to the app's display name when it is missing, not a string, or
         * empty. Channel fields fall back to the same defaults as the field initialisers. The
         * badge is taken only when it is an Integer, and any other value is turned into text with
         * toString().
         */
        private void analiseAps(MRGSMap aps) {
            Object title = aps.valueForKey(APS_TITLE_KEY);
            if (title instanceof String && !title.equals("")) {
                this.title = (String) title;
            } else {
                this.title = MRGSApplication.instance().getApplicationBundleDisplayName(context);
            }

            Object messageObj = aps.valueForKey(APS_MESSAGE_KEY);
            message = messageObj != null ? messageObj.toString() : null;

            Object channelIdObj = aps.valueForKey(APS_CHANNEL_ID_KEY);
            this.channelId = channelIdObj != null ? channelIdObj.toString() : "MRGS_DEFAULT_CHANNEL";

            Object channelNameObj = aps.valueForKey(APS_CHANNEL_NAME_KEY);
            this.channelName = channelNameObj != null ? channelNameObj.toString() : "Default";

            Object channelGroupIdObj = aps.valueForKey(APS_CHANNEL_GROUP_ID_KEY);
            this.channelGroupId = channelGroupIdObj != null ? channelGroupIdObj.toString() : "MRGS_DEFAULT_CHANNEL_GROUP";

            Object channelGroupNameObj = aps.valueForKey(APS_CHANNEL_GROUP_NAME_KEY);
            this.channelGroupName = channelGroupNameObj != null ? channelGroupNameObj.toString() : "Default";

            Object badgeObj = aps.valueForKey(APS_BADGE_KEY);
            if (badgeObj instanceof Integer) {
                badge = (int) badgeObj;
            }

            Object soundObj = aps.valueForKey(APS_SOUND_KEY);
            sound = soundObj != null ? soundObj.toString() : null;
        }

        /**
         * Only values of the expected type are applied. Icon names are looked up as drawables
         * only; getIdentifier returns 0 for an unknown name, which replaces the default icon and
         * leaves that icon unset. custom_notification is kept as a map for customContentView.
         */
        private void analiseParams(MRGSMap params) {
            if (params != null) {
                Resources res = context.getResources();

                Object smallIco = params.valueForKey(PARAMS_SMALL_ICON_KEY);
                if (smallIco instanceof String && !smallIco.equals("")) {
                    smallIcon = res.getIdentifier((String) smallIco, TYPE_DRAWABLE, context.getPackageName());
                }

                Object largeIco = params.valueForKey(PARAMS_LARGE_ICON_KEY);
                if (largeIco instanceof String && !largeIco.equals("")) {
                    largeIcon = res.getIdentifier((String) largeIco, TYPE_DRAWABLE, context.getPackageName());
                }

                Object vibrate = params.valueForKey(PARAMS_VIBRATE_KEY);
                if (vibrate instanceof Boolean) {
                    shouldVibrate = (boolean) vibrate;
                }

                Object visObj = params.valueForKey(PARAMS_VISIBILITY_KEY);
                if (visObj instanceof Integer) visibility = (int)visObj;

                customNotification = (MRGSMap) params.get(PARAMS_CUSTOM_NOTIFICATION_KEY);
            }
        }

        /**
         * Looks up the configured icon names as drawables first and then as mipmaps, so for
         * example a launcher icon kept under mipmap is still found.
         */
        private void setUpDefaultsNotificationIcon() {
            Resources res = context.getResources();
            String smallIcoName = MRGSNotificationCenterImpl.getInstance().getPushIcon();
            smallIcon = res.getIdentifier(smallIcoName, TYPE_DRAWABLE, context.getPackageName());
            if (smallIcon == 0) {
                smallIcon = res.getIdentifier(smallIcoName, TYPE_MIPMAP, context.getPackageName());
            }

            String largeIcoName = MRGSNotificationCenterImpl.getInstance().getPushLargeIcon();
            largeIcon = res.getIdentifier(largeIcoName, TYPE_DRAWABLE, context.getPackageName());
            if (largeIcon == 0) {
                largeIcon = res.getIdentifier(largeIcoName, TYPE_MIPMAP, context.getPackageName());
            }
        }

        @Override
        protected void callDelegate() {
            MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate = MRGSPushNotificationHandler.getDelegate();
            if (delegate != null) {
                MRGSLog.v(TAG + " has delegate");
                MRGSMap developerPayload = new MRGSMap();

                if (developerPayloadJson != null) {
                    try {
                        developerPayload = MRGSJson.mapWithString(developerPayloadJson);
                        MRGSLog.v(developerPayload.asJsonString());
                    } catch (Exception e) {
                        MRGSLog.v(TAG + " can not decode developerPayload");
                        developerPayload = new MRGSMap();
                    }
                }
                delegate.receivedNotification(notificationId, title, message, developerPayload, false);
            } else {
                MRGSLog.v(TAG + " delegate is null");
            }
        }

        @Override
        public void show() {
            callDelegate();

            if (!MRGService.instance()._isAppActive) {
                createChannelGroupIfNeeded();
                createChannelIfNeeded();
                NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
                notificationManager.notify(notificationId, createNotification());
            } else {
                MRGSLog.v(TAG + " App is active. Server push will not be shown.");
            }
        }

        @Override
        protected PendingIntent contentIntent() {
            Intent intent = new Intent(context, MRGSGCMActivity.class);
            intent.putExtra(MRGS_NOTIFICATION_TITLE_KEY, title);
            intent.putExtra(MRGS_NOTIFICATION_MESSAGE_KEY, message);
            intent.putExtra(MRGS_NOTIFICATION_ID_KEY, notificationId);

            if (developerPayloadJson != null) intent.putExtra(MRGS_NOTIFICATION_DEVELOPER_PAYLOAD_KEY, developerPayloadJson);

            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            return PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        @Override
        protected RemoteViews customContentView() {
            RemoteViews remoteViews = null;
            if (context != null && customNotification != null) {
                String layoutKey = (String)customNotification.get(PARAMS_CUSTOM_NOTIFICATION_LAYOUT_KEY);
                int layoutId = MRGSResources.getLayoutByName(context, layoutKey);
                if (layoutId == 0) {
                    return null;
                } else {
                    remoteViews = new RemoteViews(context.getPackageName(), layoutId);
                    withImages(remoteViews, customNotification);
                    withTexts(remoteViews, customNotification);
                }
            }

            return remoteViews;
        }

        /**
         * Maps view names to drawable names; entries where either name does not resolve to a
         * resource are skipped rather than failing the whole view.
         */
        private void withImages(RemoteViews remoteViews, MRGSMap payload) {
            Object imagesValue = payload.get(PARAMS_CUSTOM_NOTIFICATION_IMAGES_KEY);
            if (imagesValue != null) {

                MRGSMap imagesMap = (MRGSMap) imagesValue;

                for (Map.Entry<Object, Object> entry : imagesMap.entrySet()) {

                    String elementKey = (String) entry.getKey();
                    String drawableKey = (String) entry.getValue();

                    int viewId = MRGSResources.getViewIdByName(context, elementKey);
                    int drawableId = MRGSResources.getDrawableIdByName(context, drawableKey);

                    if (viewId != 0 && drawableId != 0) {
                        remoteViews.setImageViewResource(viewId, drawableId);
                    }
                }
            }
        }

        /**
         * Maps view names to text values, and views whose name does not resolve are skipped. For
         * example, {"header": "$TITLE$", "footer": "Play now"} puts the push title in header and
         * the literal "Play now" in footer.
         */
        private void withTexts(RemoteViews remoteViews, MRGSMap payload) {
            final Object textsValue = payload.get(PARAMS_CUSTOM_NOTIFICATION_TEXTS_KEY);

            if (textsValue != null) {
                MRGSMap textsMap = (MRGSMap) textsValue;

                for (Map.Entry<Object, Object> entry : textsMap.entrySet()) {

                    String elementKey = (String) entry.getKey();
                    String textKey = (String) entry.getValue();

                    int viewId = MRGSResources.getViewIdByName(context, elementKey);

                    if (viewId != 0) {
                        if (textKey.equals(TITLE_TEMPLATE)) {
                            remoteViews.setTextViewText(viewId, title);
                        } else if (textKey.equals(MESSAGE_TEMPLATE)) {
                            remoteViews.setTextViewText(viewId, message);
                        } else {
                            remoteViews.setTextViewText(viewId, textKey);
                        }
                    }
                }
            }
        }
    }
}
