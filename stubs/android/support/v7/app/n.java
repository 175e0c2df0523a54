/*
 * Stand-in for the support library's notification compat classes, served nowhere under this name:
 * b_2 builds a platform notification on the app's download channel.
 */
package android.support.v7.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;

public class n {

    public static class b_2 {
        private static final String CHANNEL = "downloads";

        /** Carries defaults and flags into every built notification. */
        public Notification F = new Notification();
        /** Large icon. */
        public Bitmap g;

        private final Notification.Builder builder;

        public b_2(Context context) {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        /** Priority. */
        public b_2 b(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Title. */
        public b_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public b_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public b_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Small icon. */
        public b_2 a(int iconRes) {
            builder.setSmallIcon(iconRes);
            return this;
        }

        /** Sound. */
        public b_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Ongoing. */
        public b_2 a(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Progress; max 0 removes the bar. */
        public b_2 a(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        /** Builds the notification. */
        public Notification c() {
            builder.setLargeIcon(g);
            Notification notification = builder.build();
            notification.defaults |= F.defaults;
            notification.flags |= F.flags;
            return notification;
        }
    }
}
