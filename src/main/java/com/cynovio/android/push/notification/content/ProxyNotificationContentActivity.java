/*
 * Passes its launch intent to a NotificationContentIntentHandler in onCreate and finishes at once,
 * the same handling the intent service does.
 */
package com.cynovio.android.push.notification.content;

import android.app.Activity;
import android.os.Bundle;

/**
 * An invisible activity that handles a notification tap from Android 12 on, then finishes.
 */
public class ProxyNotificationContentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NotificationContentIntentHandler(this).handleIntent(getIntent());
        finish();
    }
}
