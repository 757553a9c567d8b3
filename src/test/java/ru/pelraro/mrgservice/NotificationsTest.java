/*
 * Robolectric tests of the notification center: local pushes scheduled as alarms, fired alarms
 * posted as a grouped notification, remote pushes handled by MRGSHuaweiPushMessageService, sending
 * the push token, tapping a notification, and notification channels and groups. setUp clears the
 * center's static instance through reflection and then calls initPushNotifications with the old
 * delegate, so each test starts as a new process would. heard collects every call that delegate
 * receives. tokenSent searches the StubServer's received requests for the "pushToken" action.
 */
package ru.pelraro.mrgservice;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.huawei.hms.push.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

import host.StubServer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private StubServer server;
    private Application app;
    private MRGSNotificationCenter center;
    private final List<String> heard = new ArrayList<>();

    /** The old delegate, as the game's StatisticsManager.initMRGS hands it in. */
    @SuppressWarnings("deprecation")
    private final MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate = new MRGSPushNotificationHandler.MRGSPushNotificationDelegate() {
        @Override
        public void clickOnNotification(int id, String title, String message, boolean isLocal) {
            heard.add("click " + id);
        }

        @Override
        public void receivedNotification(int id, String title, String message, boolean isLocal) {
            heard.add(id + " " + title + " " + message + " " + isLocal);
        }
    };

    /** Starts the center as a new process does: no center yet, then the game's init call. */
    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        MRGService.setAppContext(app);
        // Every test starts with the app inactive; the token tests switch the flag themselves.
        MRGService.instance()._isAppActive = false;
        // Clearing the static instance makes initPushNotifications build a new center instead of
        // reusing the one from the previous test.
        Field instance = MRGSNotificationCenterImpl.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        MRGSPushNotifications.getInstance().initPushNotifications(delegate);
        assertTrue(MRGSNotificationCenterImpl.isInitialized());
        center = MRGSNotificationCenterImpl.getInstance();
        center.enableNotifications(0);
    }

    private static MRGSPushNotification push(int id, int groupId, String message) {
        // Dates are in seconds and set one hour ahead; for example, 1000000 s now gives a date of
        // 1003600. Each push gets title "T", group title "G" and a small developer payload.
        long date = System.currentTimeMillis() / 1000 + 3600;
        return MRGSPushNotification.create("{\"id\":" + id + ",\"title\":\"T\",\"message\":\"" + message
                + "\",\"date\":" + date + ",\"groupId\":" + groupId + ",\"groupTitle\":\"G\",\"developerPayload\":{\"k\":\"v\"}}");
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void localPushesAreScheduledListedRemovedAndDisabled() {
        center.addLocalPush(push(1, 0, "one"));
        center.addLocalPush(push(2, 0, "two"));
        // Each added push is expected to schedule one alarm and to appear in the center's list.
        assertEquals(2, alarms().getScheduledAlarms().size());
        assertEquals(2, center.getAllLocalPushes().size());
        assertEquals("two", center.getLocalPush(2).getMessage());
        assertTrue(center.getLocalPush(2).getDate().after(new java.util.Date()));

        // Removing push 1 cancels its alarm and drops it from the list, so getLocalPush(1) returns
        // null.
        center.removeLocalPush(1);
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(1, center.getAllLocalPushes().size());
        assertNull(center.getLocalPush(1));

        // After disableNotifications(2), the test expects the new push to be neither scheduled nor
        // listed, so both counts stay at 1.
        center.disableNotifications(2);
        center.addLocalPush(push(3, 0, "three"));
        assertEquals(1, alarms().getScheduledAlarms().size());
        assertEquals(1, center.getAllLocalPushes().size());
    }

    @Test
    public void firedAlarmsPostGroupedNotificationAndTellLocalDelegate() {
        // Adds eight pushes, ids 5 to 12, all in group 9.
        for (int id = 5; id < 13; id++)
            center.addLocalPush(push(id, 9, "m" + id));
        // Each alarm is fired by handing its saved PendingIntent intent straight to the receiver,
        // as the system would.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            new MRGSLocalPushBroadcastReceiver().onReceive(app, intent);
        }

        // Eight pushes in one group are expected to become one notification under the first id, 5.
        // It carries the group title, five text lines and "+3 more" for the remaining 8 - 5. The
        // delegate hears all eight with isLocal true, and no local pushes are left listed.
        assertEquals(1, shadowOf(notifications()).size());
        Notification group = shadowOf(notifications()).getNotification(5);
        assertEquals("G", group.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(5, group.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES).length);
        assertEquals("+3 more", group.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
        assertEquals(8, heard.size());
        assertTrue(heard.contains("6 T m6 true"));
        assertEquals(0, center.getAllLocalPushes().size());
    }

    @Test
    public void remotePushWithApsIsShownAndReported() {
        MRGSHuaweiPushMessageService service = Robolectric.buildService(MRGSHuaweiPushMessageService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("ref", "42");
        data.put("aps", "{\"title\":\"Hi\",\"alert\":\"Body\"}");
        data.put("params", "{\"k\":\"v\"}");
        // A message with "aps" is shown under its "ref" as id 42, with the aps title and alert as
        // title and text, and it is reported to the delegate with isLocal false.
        service.onMessageReceived(new RemoteMessage(data));

        Notification shown = shadowOf(notifications()).getNotification(42);
        assertEquals("Hi", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("42 Hi Body false", heard.get(0));

        // Without "aps" the message is neither shown nor reported, so heard keeps its single
        // entry.
        data.remove("aps");
        data.put("ref", "43");
        service.onMessageReceived(new RemoteMessage(data));
        assertNull(shadowOf(notifications()).getNotification(43));
        assertEquals(1, heard.size());
    }

    private boolean tokenSent(String token) {
        // A match needs the query action "pushToken" and a "token" parameter equal to the given
        // token.
        for (StubServer.Request request : server.received("/api/"))
            if ("pushToken".equals(request.query.get("action")) && token.equals(request.params.get("token")))
                return true;
        return false;
    }

    @Test
    public void newTokenIsSentWhenAppIsActiveAndStoredOtherwise() throws Exception {
        MRGSHuaweiPushMessageService service = Robolectric.buildService(MRGSHuaweiPushMessageService.class).create().get();
        // While the app is active, a new token is sent at once.
        MRGService.instance()._isAppActive = true;
        service.onNewToken("active-token");
        Wait.until(() -> tokenSent("active-token"));

        // While the app is inactive, the token is only stored. The next initialize sends it and
        // empties the store, so getPushToken then returns null.
        MRGService.instance()._isAppActive = false;
        service.onNewToken("later-token");
        assertEquals("later-token", NotificationTokenStore.getPushToken());
        assertFalse(tokenSent("later-token"));

        MRGSNotificationCenterImpl.initialize();
        Wait.until(() -> tokenSent("later-token"));
        assertNull(NotificationTokenStore.getPushToken());
    }

    @Test
    public void tokenThatFailedToSendIsSentAtTheNextStart() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(connectivity);
        // The online network info is kept so the second half of the test can go back online.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the start-up send fails and logs "pushToken failed".
        network.setActiveNetworkInfo(null);
        NotificationTokenStore.savePushToken("offline-token");
        MRGSNotificationCenterImpl.initialize();
        Wait.until(() -> ShadowLog.getLogs().stream().anyMatch(log -> log.msg.contains("pushToken failed")));

        network.setActiveNetworkInfo(online);
        // The token is saved again before the second start, so the retry does not depend on what
        // the failed send left in the store.
        NotificationTokenStore.savePushToken("offline-token");
        MRGSNotificationCenterImpl.initialize();
        Wait.until(() -> tokenSent("offline-token"));
    }

    @Test
    public void tappedRemoteNotificationReportsClickAndOpensTheApp() {
        // The tap intent carries the notification id and developer payload as extras. Creating the
        // activity is expected to report "click 42", start the game's main activity and finish
        // itself.
        Intent tap = new Intent(app, MRGSGCMActivity.class)
                .putExtra("MRGSNotificationId", 42).putExtra("MRGSNotificationDeveloperPayload", "{\"k\":\"v\"}");
        MRGSGCMActivity activity = Robolectric.buildActivity(MRGSGCMActivity.class, tap).create().get();

        assertEquals("click 42", heard.get(0));
        assertEquals("ru.pelraro.games.BattleCore.BattleCoreActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void channelsAndGroupsAreCreatedListedAndDeleted() {
        MRGSPushNotification.MRGSPushNotificationChannelsGroup group = new MRGSPushNotification.MRGSPushNotificationChannelsGroup();
        group.Id = "g";
        group.Name = "Group";
        center.createNotificationChannelGroup(app, group);
        MRGSPushNotification.MRGSPushNotificationChannel channel = new MRGSPushNotification.MRGSPushNotificationChannel();
        channel.Id = "c";
        channel.Name = "Channel";
        channel.Group = "g";
        channel.Sound = "ding";
        center.createNotificationChannel(app, channel);

        assertTrue(center.isNotificationGroupExists(app, "g"));
        MRGSPushNotification.MRGSPushNotificationChannel listed = center.getNotificationChannels(app).get(0);
        assertEquals("Channel", listed.Name);
        assertEquals("g", listed.Group);
        // A plain sound name is expected to come back as a resource URI ending in "/raw/ding".
        assertTrue(listed.Sound.endsWith("/raw/ding"));

        // The channel is deleted before its group, and afterwards neither can be found.
        center.deleteNotificationChannel(app, "c");
        center.deleteNotificationChannelGroup(app, "g");
        assertFalse(center.isNotificationChannelExists(app, "c"));
        assertFalse(center.isNotificationGroupExists(app, "g"));
    }
}
