package com.cynovio.android.push.notification.action;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.RemoteInput;

import app.image.NotificationUtils;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsManager;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

import util.StringUtils;

import logging.Logger;

/**
 * An internal class that processes the intent of notification action.
 */
class NotificationActionHandler {
    @NonNull
    private final Context context;
    @NonNull
    private final NotificationManagerCompat notificationManager;
    @NonNull
    private final PushListenerManager actionDispatcher;

    NotificationActionHandler(@NonNull Context context) {
        this(context, NotificationManagerCompat.from(context), PushListenerManager.getInstance());
    }

    /**
     * Lets the notification manager and listener dispatcher be supplied, instead of taken from the
     * Context and the shared instance.
     */
    NotificationActionHandler(@NonNull Context context, @NonNull NotificationManagerCompat notificationManager,
                              @NonNull PushListenerManager actionDispatcher) {
        this.actionDispatcher = actionDispatcher;
        this.context = context;
        this.notificationManager = notificationManager;
    }

    private static String getReplyResultKey(@NonNull Bundle intentExtras) {
        // The value under this extra is the RemoteInput result key, not the reply text.
        // handleIntent passes it as the key for getIntentString.
        return intentExtras.getString("com.cynovio.push.notification.action.REPLY_INPUT_RESULT_KEY");
    }

    private static String getOpenUrlLink(@NonNull Bundle intentExtras) {
        return intentExtras.getString("com.cynovio.push.notification.action.OPEN_URL_LINK");
    }

    @NonNull
    private AnalyticsEvent createOpenedEvent(@NonNull CynoVioPushMessage message) {
        return AnalyticsManager.createEvent(context, "OPENED", message);
    }

    private static PushAction.ActionType getActionType(@NonNull Bundle intentExtras) {
        // A missing or empty action type returns null, and handleIntent then drops the intent.
        String actionTypeName = intentExtras.getString("com.cynovio.push.notification.action.ACTION_TYPE");
        if (TextUtils.isEmpty(actionTypeName)) {
            return null;
        }
        return PushAction.ActionType.fromName(actionTypeName);
    }

    @NonNull
    private static PushAction.Builder buildAction(@NonNull PushAction.ActionType type,
                                                  int notificationId, @NonNull String notificationChannelId,
                                                  @NonNull CynoVioPushMessage message) {
        return PushAction.builder(type)
                .setNotificationId(notificationId)
                .setNotificationChannel(notificationChannelId)
                .setMessage(message);
    }

    private static String getIntentString(@NonNull Intent intent, @NonNull String key) {
        // Returns null when the intent carries no RemoteInput results. The reply is still
        // dispatched in that case, with null user text.
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        if (results == null) {
            return null;
        }

        return results.getString(key);
    }

    /**
     * Sends system broadcast to close the dialog of the notification drawer.
     */
    @Deprecated
    private void closeSystemDialogs() {
        // Apps targeting Android 12 or later can no longer send ACTION_CLOSE_SYSTEM_DIALOGS, so
        // the broadcast is skipped for them.
        if (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.S) {
            return;
        }

        Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(closeIntent);
    }

    /**
     * Cancels notification.
     *
     * @param notificationId The identifier for this notification
     */
    private void cancelNotification(int notificationId) {
        notificationManager.cancel(notificationId);
    }

    /**
     * Processes the user has dismissed the notification.
     *
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    private void handleDismiss(int notificationId,
                               @NonNull String notificationChannelId, @NonNull CynoVioPushMessage message) {
        // Dismiss cancels the notification and notifies the listener, but never sends an analytics
        // event.
        cancelNotification(notificationId);
        closeSystemDialogs();
        dispatchDismiss(notificationId, notificationChannelId, message);
    }

    /**
     * Processes reply action of the notification.
     *
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param replyInput            Notification reply input data
     * @param message               {@link CynoVioPushMessage}
     */
    private void handleReply(int notificationId,
                             @NonNull String notificationChannelId, String replyInput,
                             @NonNull CynoVioPushMessage message) {
        PushAction.Builder pushActionBuilder = buildAction(
                PushAction.ActionType.REPLY, notificationId, notificationChannelId, message);
        pushActionBuilder.setUserText(replyInput);
        dispatchAction(pushActionBuilder.build());
    }

    /**
     * Processes open_app action of the notification.
     *
     * @param pendingIntent         {@link PendingIntent}
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    private void handleOpenAppPendingIntent(@NonNull PendingIntent pendingIntent,
                                            int notificationId, @NonNull String notificationChannelId,
                                            @NonNull CynoVioPushMessage message) {
        // The analytics event, cancel and listener notification all happen before the
        // PendingIntent is sent. They still take effect when sending fails, and a failed send is
        // only logged.
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        dispatchOpenApp(notificationId, notificationChannelId, message);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Logger.logException("NotificationActionIntentHandler",
                    "Failed to send pending intent for notification", e);
        }
    }

    /**
     * Processes reply action of the notification.
     *
     * @param intent                {@link Intent}
     * @param key                   The data passed to RemoteInput
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    private void handleReplyFromIntent(@NonNull Intent intent,
                                       @NonNull String key,
                                       int notificationId,
                                       @NonNull String notificationChannelId,
                                       @NonNull CynoVioPushMessage message) {
        // A reply counts as an opened notification for analytics. The notification is cancelled
        // before the reply text is read.
        trackOpenedEvent(message);
        cancelNotification(notificationId);

        String replyInput = getIntentString(intent, key);
        handleReply(notificationId, notificationChannelId, replyInput, message);
    }

    /**
     * Tracks user events.
     *
     * @param event The analytics event.
     */
    private void sendAnalytics(@NonNull AnalyticsEvent event) {
        AnalyticsManager.sendEvent(context, event);
    }

    /**
     * Transfers to listener.
     *
     * @param pushAction contain the information of user action.
     */
    private void dispatchAction(@NonNull PushAction pushAction) {
        actionDispatcher.notifyReceiveAction(pushAction);
    }

    /**
     * Passes the link of the open_url action to {@link NotificationUtils}.
     *
     * @param link url address
     */
    @Deprecated
    private void openUri(@NonNull String link) {
        NotificationUtils.openUri(context, link);
    }

    /**
     * Processes open_url action of the notification for an android version that is below android 12.
     *
     * @param link                  url address
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    @Deprecated
    private void handleOpenUrlLegacy(@NonNull String link,
                                     int notificationId,
                                     @NonNull String notificationChannelId,
                                     @NonNull CynoVioPushMessage message) {
        // Same steps as the PendingIntent path, plus closing the notification drawer. The link is
        // opened last, after the listener has been told.
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        closeSystemDialogs();
        dispatchOpenUrl(notificationId, notificationChannelId, message);
        openUri(link);
    }

    /**
     * Returns the content Intent of the notification.
     *
     * @param intentExtras {@link Bundle}
     * @return content Intent if it exist.
     */
    private static PendingIntent getContentIntent(@NonNull Bundle intentExtras) {
        // A missing extra, or one of another type, returns null. The Android 12 branches then do
        // nothing, not even cancel the notification.
        Object intent = intentExtras.getParcelable("com.cynovio.push.notification.CONTENT_INTENT");
        if (!(intent instanceof PendingIntent)) {
            return null;
        }

        return (PendingIntent) intent;
    }

    /**
     * Opens launch Activity of the application.
     */
    @Deprecated
    private void openLaunchActivity() {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return;
        }

        // If the package has no launch Activity, nothing is started, even though the listener has
        // already received OPEN_APP.
        Intent launchIntent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        if (launchIntent == null) {
            return;
        }

        context.startActivity(launchIntent);
    }

    /**
     * Processes open_app action of the notification for an android version that is below android 12.
     *
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    @Deprecated
    private void handleOpenAppLegacy(int notificationId, @NonNull String notificationChannelId,
                                     @NonNull CynoVioPushMessage message) {
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        closeSystemDialogs();
        dispatchOpenApp(notificationId, notificationChannelId, message);
        openLaunchActivity();
    }

    /**
     * Processes open_url action of the notification.
     *
     * @param pendingIntent         {@link PendingIntent}
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    private void handleOpenUrlPendingIntent(@NonNull PendingIntent pendingIntent,
                                            int notificationId,
                                            @NonNull String notificationChannelId,
                                            @NonNull CynoVioPushMessage message) {
        trackOpenedEvent(message);
        cancelNotification(notificationId);
        dispatchOpenUrl(notificationId, notificationChannelId, message);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            Logger.logException("NotificationActionIntentHandler",
                    "Failed to send pending intent for notification", e);
        }
    }

    /**
     * Processes a tracking job when the user click the notification.
     *
     * @param message {@link CynoVioPushMessage}
     */
    private void trackOpenedEvent(@NonNull CynoVioPushMessage message) {
        // Analytics are sent only when the message enabled delivery receipts and the created event
        // is valid.
        if (!message.isAnalyticsEnabled()) {
            return;
        }

        AnalyticsEvent event = createOpenedEvent(message);
        if (event.isValid()) {
            sendAnalytics(event);
        }
    }

    /**
     * Returns the message stored in the intent extras.
     *
     * @param intentExtras {@link Bundle}
     * @return {@link CynoVioPushMessage}
     */
    private static CynoVioPushMessage getMessage(@NonNull Bundle intentExtras) {
        // The instanceof test also covers an absent extra, which yields null.
        Object pushMessage = intentExtras.getParcelable("com.cynovio.push.notification.MESSAGE");
        if (!(pushMessage instanceof CynoVioPushMessage)) {
            return null;
        }

        return (CynoVioPushMessage) pushMessage;
    }

    /**
     * Transfers the dismiss action to the listener.
     *
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    private void dispatchDismiss(int notificationId, @NonNull String notificationChannelId,
                                 @NonNull CynoVioPushMessage message) {
        dispatchAction(buildAction(PushAction.ActionType.DISMISS,
                notificationId, notificationChannelId, message).build());
    }

    /**
     * Returns the notification channel identifier.
     *
     * @param intentExtras {@link Bundle}
     * @return notification channel identifier
     */
    private static String getChannelId(@NonNull Bundle intentExtras) {
        return intentExtras.getString("com.cynovio.push.notification.action.NOTIFICATION_CHANNEL_ID");
    }

    /**
     * Transfers the open_app action to the listener.
     *
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    private void dispatchOpenApp(int notificationId, @NonNull String notificationChannelId,
                                 @NonNull CynoVioPushMessage message) {
        dispatchAction(buildAction(PushAction.ActionType.OPEN_APP,
                notificationId, notificationChannelId, message).build());
    }

    /**
     * Gets notification identifier.
     *
     * @param intentExtras {@link Bundle}
     * @return notification id
     */
    private static int getNotificationId(@NonNull Bundle intentExtras) {
        // Defaults to -1, so a missing id fails the non-negative check in handleIntent.
        return intentExtras.getInt("com.cynovio.push.notification.action.NOTIFICATION_ID", -1);
    }

    /**
     * Transfers the open_url action to the listener.
     *
     * @param notificationId        The identifier for this notification
     * @param notificationChannelId The channel identifier for this notification
     * @param message               {@link CynoVioPushMessage}
     */
    private void dispatchOpenUrl(int notificationId, @NonNull String notificationChannelId,
                                 @NonNull CynoVioPushMessage message) {
        dispatchAction(buildAction(PushAction.ActionType.OPEN_URL,
                notificationId, notificationChannelId, message).build());
    }

    /**
     * Processes the internal Intent passed by {@link android.app.PendingIntent} of the notification.
     *
     * @param intent {@link Intent}
     */
    void handleIntent(Intent intent) {
        // Each guard silently drops an intent that lacks a required extra; only a negative
        // notification id is logged. All checks run before any action, so a rejected intent never
        // cancels a notification.
        if (intent == null) {
            return;
        }

        Bundle intentExtras = intent.getExtras();
        if (intentExtras == null) {
            return;
        }

        PushAction.ActionType actionType = getActionType(intentExtras);
        if (actionType == null) {
            return;
        }

        int notificationId = getNotificationId(intentExtras);
        if (notificationId < 0) {
            Logger.log("NotificationActionIntentHandler",
                    "Notification ID must be 0 or greater than 0.");
            return;
        }

        String channelId = getChannelId(intentExtras);
        if (StringUtils.isEmpty(channelId)) {
            return;
        }

        CynoVioPushMessage message = getMessage(intentExtras);
        if (message == null) {
            return;
        }

        // From Android 12 the target is reached by sending the stored content PendingIntent.
        // Earlier versions open the link or the launch Activity from here and close the
        // notification drawer.
        switch (actionType) {
            case REPLY:
                String replyResultKey = getReplyResultKey(intentExtras);
                // An empty result key means no reply is handled at all, and the notification stays
                // shown.
                if (!StringUtils.isEmpty(replyResultKey)) {
                    handleReplyFromIntent(intent, replyResultKey, notificationId, channelId, message);
                }
                break;
            case OPEN_URL:
                // This branch checks the device version, while closeSystemDialogs checks the app's
                // target version.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent openUrlPendingIntent = getContentIntent(intentExtras);
                    if (openUrlPendingIntent != null) {
                        handleOpenUrlPendingIntent(openUrlPendingIntent, notificationId, channelId, message);
                    }
                } else {
                    String openLink = getOpenUrlLink(intentExtras);
                    if (!StringUtils.isEmpty(openLink)) {
                        handleOpenUrlLegacy(openLink, notificationId, channelId, message);
                    }
                }
                break;
            case OPEN_APP:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    PendingIntent openAppPendingIntent = getContentIntent(intentExtras);
                    if (openAppPendingIntent != null) {
                        handleOpenAppPendingIntent(openAppPendingIntent, notificationId, channelId, message);
                    }
                } else {
                    // No content intent is needed on older versions, because the launch Activity
                    // is opened directly.
                    handleOpenAppLegacy(notificationId, channelId, message);
                }
                break;
            case DISMISS:
                handleDismiss(notificationId, channelId, message);
                break;
            default:
                break;
        }
    }
}
