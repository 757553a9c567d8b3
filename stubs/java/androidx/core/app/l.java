/*
 * Stand-in for the shrunk name of androidx's NotificationCompat, under the names the notification
 * code calls: the builder l.d, the big-text style l.c_2 and the inbox style l.e. Each member hands
 * on to the real NotificationCompat class of the same role.
 */
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.RemoteViews;

public class l {

    /** NotificationCompat.Builder */
    public static class d {
        final NotificationCompat.Builder builder;

        public d(Context context, String channelId) {
            builder = new NotificationCompat.Builder(context, channelId);
        }

        public d c(CharSequence title) { builder.setContentTitle(title); return this; }

        public d b(CharSequence text) { builder.setContentText(text); return this; }

        public d d(CharSequence ticker) { builder.setTicker(ticker); return this; }

        public d a(long when) { builder.setWhen(when); return this; }

        public d a(PendingIntent intent) { builder.setContentIntent(intent); return this; }

        public d a(boolean autoCancel) { builder.setAutoCancel(autoCancel); return this; }

        public d a(c_2 style) { builder.setStyle(style.style); return this; }

        public d e(int icon) { builder.setSmallIcon(icon); return this; }

        public d a(Bitmap icon) { builder.setLargeIcon(icon); return this; }

        public d c(int number) { builder.setNumber(number); return this; }

        public d b(int defaults) { builder.setDefaults(defaults); return this; }

        public d f(int visibility) { builder.setVisibility(visibility); return this; }

        public d a(Uri sound) { builder.setSound(sound); return this; }

        public d b(RemoteViews view) { builder.setCustomContentView(view); return this; }

        public d a(RemoteViews view) { builder.setCustomBigContentView(view); return this; }

        public d a(Notification publicVersion) { builder.setPublicVersion(publicVersion); return this; }

        public Notification a() { return builder.build(); }
    }

    /** NotificationCompat.BigTextStyle */
    public static class c_2 {
        final NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

        public c_2 a(CharSequence text) { style.bigText(text); return this; }
    }

    /** NotificationCompat.InboxStyle */
    public static class e {
        final NotificationCompat.InboxStyle style;

        public e(d builder) {
            style = new NotificationCompat.InboxStyle(builder.builder);
        }

        public e a(CharSequence line) { style.addLine(line); return this; }

        public e b(CharSequence summary) { style.setSummaryText(summary); return this; }

        public Notification a() { return style.build(); }
    }
}
