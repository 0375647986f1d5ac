/*
 * Forwards each notification-button broadcast to a new NotificationActionHandler built on the
 * receiver's context; that handler decides what the intent does.
 */
package com.cynovio.android.push.notification.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the intents of notification buttons (REPLY, DISMISS, and before Android 12 also OPEN_URL
 * and OPEN_APP).
 */
public class NotificationActionReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        new NotificationActionHandler(context).handleIntent(intent);
    }
}
