/*
 * Opens only to pass its launch intent to a NotificationActionHandler, then finishes inside
 * onCreate, so no screen of its own stays up.
 */
package com.cynovio.android.push.notification.action;

import android.app.Activity;
import android.os.Bundle;

/**
 * An invisible activity that handles the OPEN_URL and OPEN_APP buttons from Android 12 on, then
 * finishes.
 */
public class ProxyNotificationActionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new NotificationActionHandler(this).handleIntent(getIntent());
        finish();
    }
}
