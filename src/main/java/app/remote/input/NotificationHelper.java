/*
 * Posts a notification whose title and text come from string resources. On Android O and later it
 * first creates a silent, high-importance channel shown in full on the lock screen. A caller
 * passing -1 gets a fresh id from a static counter; any other id replaces an earlier notification
 * posted with that id.
 */
package app.remote.input;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationManagerCompat;

import com.openscape.oswebcollab.R;

/**
 * Builds and posts notifications, creating the notification channel where needed.
 */
public class NotificationHelper {
    /**
     * Shared by all calls and never reset, so the first auto-assigned id is 10000, the next 10001,
     * and so on.
     */
    public static int nextNotificationId = 10000;

    public static void showNotification(Context context, int titleText, int contentText, int notificationId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // This is only the channel's display name; the builder below must use the channel id,
            // which is a different string.
            CharSequence name = "FVNotificationChannel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("FVNotificationChannel1", name, importance);

            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

            // do not play sound
            mChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            builder = new Notification.Builder(context, "FVNotificationChannel1");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(context.getText(titleText));
        builder.setContentText(context.getText(contentText));
        // Before Lollipop the launcher icon serves as the small icon as well.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_stat_notify);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));

        Notification notification = builder.build();
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);

        // Only -1 triggers auto-assignment; zero and every other value are used unchanged.
        if (notificationId == -1)
            notificationId = nextNotificationId++;

        // NotificationManagerCompat reads notification.extras to choose between the side channel
        // and the normal notify path.
        notificationManager.notify(notificationId, notification);
    }

}
