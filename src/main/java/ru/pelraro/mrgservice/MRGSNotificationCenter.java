/*
 * Declares what a notification center must offer: storing and looking up local notifications by
 * id, switching notification types on and off by an int type, managing Android notification
 * channels and channel groups through a Context, naming default icons, and holding the delegates
 * that receive notification events. MRGSPushNotifications takes an implementation from
 * MRGSNotificationCenterImpl.getInstance() and installs one adapter as both the local and the
 * remote delegate.
 */
package ru.pelraro.mrgservice;

import android.content.Context;

import java.util.List;

/**
 * Local notifications, notification channels and the delegates that hear about notifications
 * @ingroup PushNotifications
 */
public interface MRGSNotificationCenter {

    void addLocalPush(MRGSPushNotification localPush);

    MRGSList getAllLocalPushes();

    MRGSPushNotification getLocalPush(int localPushId);

    void removeLocalPush(int localPushId);

    void enableNotifications(int notificationsType);

    void disableNotifications(int notificationsType);

    boolean isNotificationsEnabled(int notificationsType);

    boolean areNotificationsEnabled(Context context);

    void createNotificationChannel(Context context, MRGSPushNotification.MRGSPushNotificationChannel channel);

    void createNotificationChannelGroup(Context context, MRGSPushNotification.MRGSPushNotificationChannelsGroup channelsGroup);

    void deleteNotificationChannel(Context context, String channelId);

    void deleteNotificationChannelGroup(Context context, String channelsGroupId);

    List<MRGSPushNotification.MRGSPushNotificationChannel> getNotificationChannels(Context context);

    List<MRGSPushNotification.MRGSPushNotificationChannelsGroup> getNotificationChannelGroups(Context context);

    boolean isNotificationChannelExists(Context context, String channelId);

    boolean isNotificationGroupExists(Context context, String groupId);

    /**
     * This is the resource name that MRGSPushNotification.getIcon falls back to when a
     * notification's JSON has no "icon" key.
     */
    String getPushIcon();

    String getPushLargeIcon();

    MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getLocalDelegate();

    void setLocalDelegate(MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate);

    MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate getLocalGroupDelegate();

    /**
     * The group delegate gets a group id and an MRGSList of developer payloads, not the fields of
     * a single notification.
     */
    void setLocalGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationExGroupDelegate delegate);

    MRGSPushNotificationHandler.MRGSPushNotificationExDelegate getRemoteDelegate();

    void setRemoteDelegate(MRGSPushNotificationHandler.MRGSPushNotificationExDelegate delegate);
}
