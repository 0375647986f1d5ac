/*
 * Runs each notification-tap intent through a new NotificationContentIntentHandler on
 * IntentService's worker thread, which the constructor's string names.
 */
package com.cynovio.android.push.notification.content;

import android.app.IntentService;
import android.content.Intent;

/**
 * Handles a notification tap up to Android 11.
 */
public class NotificationContentIntentService extends IntentService {
    public NotificationContentIntentService() {
        super("NotificationContentIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        new NotificationContentIntentHandler(this).handleIntent(intent);
    }
}
