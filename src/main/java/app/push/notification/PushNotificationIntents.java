package app.push.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.content.NotificationContentIntentService;
import com.cynovio.android.push.notification.content.ProxyNotificationContentActivity;

import intent.IntentUtils;
import util.StringUtils;

/**
 * Builds the PendingIntents fired when a push notification is tapped.
 */
public class PushNotificationIntents {
    /**
     * @param context     The Context in which the receiver is running
     * @param pushMessage A push message object
     * @param launchIntent    A launch intent that will be fired when you click on the Notification
     * @return Notification content creating PendingIntent The intent may wrap an Activity or the NotificationContentIntentService according to OS version
     */
    @NonNull
    public static PendingIntent createContentIntent(@NonNull Context context, @NonNull CynoVioPushMessage pushMessage, @NonNull Intent launchIntent) {
        // The launch intent is wrapped as an activity PendingIntent before being nested inside the
        // content intent.
        PendingIntent launchPendingIntent = IntentUtils.getActivity(context, launchIntent);

        return wrapContentIntent(context, pushMessage, launchPendingIntent);
    }

    @NonNull
    public static PendingIntent wrapContentIntent(@NonNull Context context, @NonNull CynoVioPushMessage pushMessage, @NonNull PendingIntent launchPendingIntent) {
        Intent intent = new Intent();

        // Both branches carry the same two extras; only the target component differs.
        intent.putExtra("com.cynovio.push.notification.MESSAGE", pushMessage);
        intent.putExtra("com.cynovio.push.notification.CONTENT_INTENT", launchPendingIntent);

        // From API 31, an activity can no longer be started from a service that a notification tap
        // launched. So only API 30 and below use the service.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
            intent.setClass(context, NotificationContentIntentService.class);
            return IntentUtils.getService(context, intent);
        }
        // Newer OS versions go through a proxy activity instead of a service.
        intent.setClass(context, ProxyNotificationContentActivity.class);
        // If the proxy activity is already in the task, the activities above it are closed and it
        // is brought forward.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return IntentUtils.getActivity(context, intent);
    }

    /**
     * @param context     The Context in which the receiver is running
     * @param pushMessage A push message object
     * @return Notification content creating PendingIntent
     */
    public static PendingIntent createPendingIntent(@NonNull Context context, @NonNull CynoVioPushMessage pushMessage) {
        Intent launchIntent = createLaunchIntent(context, pushMessage);
        // Null means no intent could be built, so callers must handle a null return.
        if (launchIntent == null) {
            return null;
        }

        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return createContentIntent(context, pushMessage, launchIntent);
    }

    private static Intent createLaunchIntent(@NonNull Context context, @NonNull CynoVioPushMessage pushMessage) {

        String clickAction = pushMessage.getClickAction();
        // A non-empty result is used as an intent action. A null or empty result falls back to
        // createLaunchIntent.
        if (!StringUtils.isEmpty(clickAction)) {
            return IntentUtils.createActionIntent(clickAction);
        }

        return IntentUtils.createLaunchIntent(context);
    }
}
