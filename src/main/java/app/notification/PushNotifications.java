/*
 * Posts one notification per received message. show resolves the options, returns early in the
 * foreground when they do not allow it, picks the channel id and builds the tap intent. It then
 * lets NotificationBuilder create the notification, which NotificationManagerCompat posts under a
 * random id.
 */
package app.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;

import com.cynovio.android.push.message.CynoVioPushMessage;

import app.image.NotificationUtils;
import app.push.notification.PushNotificationIntents;

/**
 * Posts the notification of a received push message: options from NotificationPreferences (seeded from
 * the manifest meta-data), the default channel, the tap intent. In the foreground the notification is
 * shown only when the options allow it.
 */
public class PushNotifications {
    public static void show(@NonNull final Context context, @NonNull CynoVioPushMessage message, boolean isForeground) {
        NotificationPreferences preferences = NotificationPreferences.getInstance(context);
        NotificationOptions options = preferences.getDefaultOptions();
        // Preferences are filled lazily: the first message with no stored options copies the
        // meta-data options in and reads them back. Without meta-data defaults the options stay
        // null.
        if (options == null) {
            NotificationMetadata metadata = NotificationMetadata.create(context);
            if (metadata.hasDefaultOptions()) {
                preferences.setDefaultOptions(metadata.createOptions());
                options = preferences.getDefaultOptions();
            }
        }

        // In the foreground, null options also suppress the notification; in the background null
        // options are passed on to NotificationBuilder.
        if (isForeground && (options == null || !options.isForegroundEnabled())) {
            return;
        }

        NotificationChannelManager channels = NotificationChannelManager.getInstance(context);
        // Channels exist only from Android 8.0, so earlier versions use only the stored default
        // id.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? channels.getDefaultChannel().getId() : channels.getDefaultChannelId();
        PendingIntent contentIntent = PushNotificationIntents.createPendingIntent(context, message);

        // A random id per message gives each one its own notification instead of replacing the
        // last.
        new NotificationBuilder(NotificationUtils.randomId(), channelId, message, contentIntent)
                .show(context, options, new NotificationBuilder.NotificationCallback() {
                    @Override
                    public void onCreated(int notificationId, @NonNull Notification notification) {
                        NotificationManagerCompat.from(context).notify(notificationId, notification);
                    }
                });
    }
}
