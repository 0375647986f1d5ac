/*
 * Handles the intent sent when a notification's content is tapped. It reads two parcelable extras
 * from the intent: a push message and a pending intent. When the message is present, an "OPENED"
 * analytics event is recorded, but only if the message allows analytics and the built event is
 * valid. The listener manager is then told of the click. The stored pending intent is fired
 * separately, so each extra works whether or not the other one is present.
 */
package com.cynovio.android.push.notification.content;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.cynovio.android.push.analytics.AnalyticsEvent;
import com.cynovio.android.push.analytics.AnalyticsManager;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;

import logging.Logger;

class NotificationContentIntentHandler {
    private static final String TAG = "NotificationContentIntentHandler";

    @NonNull
    private final Context context;
    @NonNull
    private final PushListenerManager listenerManager;

    /**
     * Uses the shared PushListenerManager instance; the two-argument constructor lets a caller
     * supply a different manager.
     */
    NotificationContentIntentHandler(@NonNull Context context) {
        this(context, PushListenerManager.getInstance());
    }

    NotificationContentIntentHandler(@NonNull Context context, @NonNull PushListenerManager listenerManager) {
        this.context = context;
        this.listenerManager = listenerManager;
    }

    /**
     * A null intent or an intent without extras returns without doing anything. For a found
     * message, analytics is tracked before the listener is notified.
     */
    void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        CynoVioPushMessage message = extractMessage(extras);
        if (message != null) {
            trackOpenedEvent(message);
            notifyListener(message);
        }

        // Sent even when no message was extracted, so the notification's target still opens
        // without one.
        PendingIntent contentIntent = extractContentIntent(extras);
        if (contentIntent != null) {
            try {
                // A cancelled pending intent is only logged, so this method does not throw when
                // the stored intent is stale.
                contentIntent.send();
            } catch (PendingIntent.CanceledException e) {
                Logger.error(TAG, "Failed to send pending intent for notification", e);
            }
        }
    }

    @NonNull
    private AnalyticsEvent createOpenedEvent(@NonNull CynoVioPushMessage message) {
        return AnalyticsManager.createEvent(context, "OPENED", message);
    }

    private void sendEvent(@NonNull AnalyticsEvent event) {
        AnalyticsManager.sendEvent(context, event);
    }

    private static CynoVioPushMessage extractMessage(@NonNull Bundle extras) {
        Parcelable data = extras.getParcelable("com.cynovio.push.notification.MESSAGE");
        // The instanceof check gives null both when the key is absent and when it holds some other
        // Parcelable type.
        return (data instanceof CynoVioPushMessage) ? (CynoVioPushMessage) data : null;
    }

    private void trackOpenedEvent(@NonNull CynoVioPushMessage message) {
        // 애널리틱스 기능이 비활성화 된 메시지인 경우, 클릭 이벤트가 전송되지 않도록 한다.
        if (!message.isAnalyticsEnabled()) {
            return;
        }

        // 오픈 이벤트 데이터가 유효하지 않다면 트랙킹하지 않습니다.
        AnalyticsEvent event = createOpenedEvent(message);
        if (!event.isValid()) {
            return;
        }

        sendEvent(event);
    }

    private void notifyListener(@NonNull CynoVioPushMessage message) {
        listenerManager.notifyClickNotification(message);
    }

    private static PendingIntent extractContentIntent(@NonNull Bundle extras) {
        Parcelable data = extras.getParcelable("com.cynovio.push.notification.CONTENT_INTENT");
        return (data instanceof PendingIntent) ? (PendingIntent) data : null;
    }
}
