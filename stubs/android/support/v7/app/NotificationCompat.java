/*
 * Stand-in for the support library's NotificationCompat, which no registry serves as a jar: its
 * Builder builds a platform notification on the app's download channel.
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

public class NotificationCompat {

    public static class Builder {
        private static final String CHANNEL = "downloads";

        /** Carries defaults and flags into every built notification. */
        public Notification mNotification = new Notification();
        /** Large icon. */
        public Bitmap mLargeIcon;

        private final Notification.Builder builder;

        public Builder(Context context) {
            // Unlike the support library, whose Builder(Context) sets no channel, this stub
            // creates a default-importance "downloads" channel on API 26 and later and posts every
            // notification it builds there.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager manager = context.getSystemService(NotificationManager.class);
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Downloads",
                        NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(context, CHANNEL);
            } else {
                builder = new Notification.Builder(context);
            }
        }

        public Builder setPriority(int priority) {
            builder.setPriority(priority);
            return this;
        }

        public Builder setContentTitle(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public Builder setContentText(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Builder setSmallIcon(int iconRes) {
            builder.setSmallIcon(iconRes);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            builder.setOngoing(ongoing);
            return this;
        }

        /** Progress; max 0 removes the bar. */
        public Builder setProgress(int max, int progress, boolean indeterminate) {
            builder.setProgress(max, progress, indeterminate);
            return this;
        }

        public Notification build() {
            builder.setLargeIcon(mLargeIcon);
            Notification notification = builder.build();
            notification.defaults |= mNotification.defaults;
            notification.flags |= mNotification.flags;
            return notification;
        }
    }
}
