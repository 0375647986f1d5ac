/*
 * Stand-in for Amazon Device Messaging's ADM (not served here): registration makes a registration id,
 * keeps it in the app's preferences and delivers it to the app's ADM receiver as a REGISTRATION intent.
 */
package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class ADM {
    private final Context context;
    private final SharedPreferences preferences;

    public ADM(Context context) {
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences("com.amazon.device.messaging", Context.MODE_PRIVATE);
    }

    public String getRegistrationId() {
        return preferences.getString("registration_id", null);
    }

    public void startRegister() {
        // The id is made locally from a random UUID and broadcast at once, where real ADM obtains
        // the registration id from Amazon's service.
        String id = "amzn1.adm-registration." + UUID.randomUUID();
        preferences.edit().putString("registration_id", id).apply();
        context.sendBroadcast(new Intent("com.amazon.device.messaging.intent.REGISTRATION")
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra("registration_id", id));
    }
}
