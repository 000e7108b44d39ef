package app.remote.input;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.openscape.oswebcollab.R;

import java.lang.reflect.Field;

/**
 * Builds and posts notifications, creating the notification channel where needed.
 */
public class NotificationHelper {
    /**
     * Shared counter for calls that pass -1 as the id; each such call takes the next value.
     */
    public static int nextNotificationId = 10000;

    /**
     * Posts a notification whose title and text are string resource ids. Pass -1 as notificationId
     * to get a newly generated id.
     */
    public static void showNotification(Context context, int titleText, int contentText, int notificationId) {
        Notification.Builder builder;
        // Notification channels exist from API 26 on. Creating an existing channel again is
        // allowed, but it does not change the importance or sound already installed on the device.
        if (Build.VERSION.SDK_INT >= 26) {
            CharSequence name = "FVNotificationChannel";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel("FVNotificationChannel1", name, importance);

            mChannel.setLockscreenVisibility(1);

            // do not play sound
            mChannel.setSound(null, null);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
            }
            // Must match the channel id created above, or the notification is not shown on API 26
            // and later.
            builder = new Notification.Builder(context, "FVNotificationChannel1");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(context.getText(titleText));
        builder.setContentText(context.getText(contentText));
        if (Build.VERSION.SDK_INT >= 21) {
            builder.setSmallIcon(R.drawable.ic_stat_notify);
        } else {
            builder.setSmallIcon(R.mipmap.ic_launcher);
        }
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                R.mipmap.ic_launcher));

        Notification notification = builder.build();
        c.g.b.h_2 notificationManager = new c.g.b.h_2(context);

        // -1 asks for a generated id.
        if (notificationId == -1)
            notificationId = nextNotificationId++;

        Bundle extras;
        if (Build.VERSION.SDK_INT >= 19) {
            extras = notification.extras;
        } else {
            // before API 19 the extras field has to be read by reflection
            synchronized (c.g.b.g_2.a) {
                extras = null;
                if (!c.g.b.g_2.c) {
                    try {
                        // The extras Field is looked up once and reused. After any failure, the
                        // flag set below skips reflection on later calls, and extras stays null.
                        if (c.g.b.g_2.b == null) {
                            Field extrasField = Notification.class.getDeclaredField("extras");
                            if (!Bundle.class.isAssignableFrom(extrasField.getType())) {
                                Log.e("NotificationCompat", "Notification.extras field is not of type Bundle");
                                c.g.b.g_2.c = true;
                            } else {
                                extrasField.setAccessible(true);
                                c.g.b.g_2.b = extrasField;
                            }
                        }
                        if (!c.g.b.g_2.c) {
                            extras = (Bundle) c.g.b.g_2.b.get(notification);
                            // A missing Bundle is replaced by an empty one stored back on the
                            // notification, so the side-channel check below reads false.
                            if (extras == null) {
                                extras = new Bundle();
                                c.g.b.g_2.b.set(notification, extras);
                            }
                        }
                    } catch (IllegalAccessException | NoSuchFieldException e) {
                        Log.e("NotificationCompat", "Unable to access notification extras", e);
                        c.g.b.g_2.c = true;
                    }
                }
            }
        }

        // Null extras, for example after the reflection lookup failed, take the normal notify
        // path.
        boolean useSideChannel = (extras != null && extras.getBoolean("android.support.useSideChannel"));
        if (useSideChannel) {
            c.g.b.h_2.a task = new c.g.b.h_2.a(notificationManager.a_4.
                    getPackageName(),
                    notificationId,
                    null,
                    notification);
            // The side-channel worker is created once, under the lock, from the application
            // context. The task is queued before the local cancel below.
            synchronized (c.g.b.h_2.f) {
                if (c.g.b.h_2.g == null) {
                    c.g.b.h_2.g = new c.g.b.h_2.c_2(notificationManager.a_4.getApplicationContext());
                }
                c.g.b.h_2.g.d_5.obtainMessage(0, task).sendToTarget();
            }
            notificationManager.b_4.cancel(null, notificationId);
        } else {
            notificationManager.b_4.notify(null, notificationId, notification);
        }
    }

}
