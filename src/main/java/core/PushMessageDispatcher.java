/*
 * Runs the steps in a fixed order: work out foreground state, send the analytics event, show the
 * notification, then notify the listeners. The foreground flag is computed once, so the
 * notification and the listener always see the same value.
 */
package core;

import android.app.ActivityManager;
import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsManager;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

import java.util.List;

import app.notification.PushNotifications;
import logging.Logger;

/**
 * Handles a received push message: the RECEIVED event (when receipts are on), the notification, and
 * the ReceiveMessageListener.
 */
public class PushMessageDispatcher {
    private static final String TAG = "PushMessageDispatcher";

    public static void dispatch(@NonNull Context context, @NonNull CynoVioPushMessage message, String from) {
        Logger.debug(TAG, "Message " + message.getMessageId() + " received from " + from);
        // Read before any other step, so the later steps cannot change what both consumers are
        // told.
        boolean isForeground = isForeground(context);

        // The RECEIVED event is built and sent only for messages that allow analytics; the
        // notification and listener steps run either way.
        if (message.isAnalyticsEnabled()) {
            AnalyticsEvent event = AnalyticsManager.createEvent(context, "RECEIVED", message);
            AnalyticsManager.sendEvent(context, event);
        }

        PushNotifications.show(context, message, isForeground);
        PushListenerManager.getInstance().notifyReceiveMessage(message, isForeground);
    }

    /**
     * Looks up this process by pid among the running app processes. Only IMPORTANCE_FOREGROUND
     * counts, so a process that is merely visible is treated as background.
     */
    private static boolean isForeground(@NonNull Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes =
                activityManager != null ? activityManager.getRunningAppProcesses() : null;
        // A missing ActivityManager or a null process list counts as background, as does a list
        // with no entry for this pid.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pid == android.os.Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
