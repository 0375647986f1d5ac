/*
 * Stand-in for ADM's development.ADMManifest: checks that the app declares a receiver guarded by the
 * ADM SEND permission.
 */
package com.amazon.device.messaging.development;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ADMManifest {
    public static void checkManifestAuthoredProperly(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS);
            if (info.receivers != null) {
                for (ActivityInfo receiver : info.receivers) {
                    if ("com.amazon.device.messaging.permission.SEND".equals(receiver.permission)) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No receiver with permission com.amazon.device.messaging.permission.SEND");
    }
}
