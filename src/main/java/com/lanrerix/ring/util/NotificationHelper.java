/*
 * Wraps the notification service. The constructor registers one default-importance channel on
 * Android 8 and up, and showNotification builds every notification on that channel with a pending
 * intent that opens the given activity. Notifications are keyed by id, so posting the same id
 * again replaces the one shown.
 */
package com.lanrerix.ring.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.lanrerix.ring.R;

/**
 * Posts the app's notifications, each opening an activity of the app when tapped.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "rwlNotice";
    private Context context;
    private NotificationManager notificationManager;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8; registering the same ID again on a later
        // construction does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    /**
     * Shows notification id; tapping it opens activityClass. ongoing keeps it from being swiped
     * away, autoCancel removes it once tapped, sound and vibrate add the default alert.
     */
    public void showNotification(int id, String title, String content, Class<?> activityClass,
                                 boolean ongoing, boolean autoCancel, boolean sound, boolean vibrate) {
        Intent intent = new Intent(context, activityClass);
        // Starting an activity from a non-activity Context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The id doubles as the request code, so each notification id gets its own PendingIntent.
        // FLAG_UPDATE_CURRENT refreshes a matching one, and FLAG_IMMUTABLE keeps other apps from
        // changing it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // A bit set: with sound and vibrate both true it becomes DEFAULT_SOUND | DEFAULT_VIBRATE,
        // and with neither it stays 0 and there is no alert. On Android 8 and up the channel's
        // settings decide the alert instead.
        int defaults = 0;
        if (sound) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (vibrate) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.icon)
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setOngoing(ongoing)
                .setAutoCancel(autoCancel)
                .setDefaults(defaults)
                .build();
        notificationManager.notify(id, notification);
    }
}
