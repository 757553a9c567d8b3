/*
 * Stand-in for the shrunk name of androidx's NotificationManagerCompat, under the names the
 * notification code calls; each member hands on to the real NotificationManagerCompat.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.content.Context;

import java.util.List;

public class o {
    private final NotificationManagerCompat manager;

    private o(NotificationManagerCompat manager) {
        this.manager = manager;
    }

    public static o a(Context context) {
        return new o(NotificationManagerCompat.from(context));
    }

    public boolean a() { return manager.areNotificationsEnabled(); }

    public void a(int id, Notification notification) { manager.notify(id, notification); }

    public void a(NotificationChannel channel) { manager.createNotificationChannel(channel); }

    public void a(NotificationChannelGroup group) { manager.createNotificationChannelGroup(group); }

    public void a(String channelId) { manager.deleteNotificationChannel(channelId); }

    public void b(String groupId) { manager.deleteNotificationChannelGroup(groupId); }

    public List<NotificationChannelGroup> b() { return manager.getNotificationChannelGroups(); }

    public List<NotificationChannel> c() { return manager.getNotificationChannels(); }
}
