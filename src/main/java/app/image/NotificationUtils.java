/*
 * Static helpers for notifications: random ids, the app's icon and name, mapping old priorities to
 * channel importance, finding drawable ids from file-like names, and opening a URI by broadcast or
 * by activity.
 */
package app.image;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import util.StringUtils;

import logging.Logger;

import java.security.SecureRandom;
import java.util.List;

public final class NotificationUtils {
    private static final String TAG = "NotificationUtils";

    public static int randomId() {
        // Masking off the sign bit keeps the id in 0 to 2147483647, so it is never negative.
        return new SecureRandom().nextInt() & 0x7fffffff;
    }

    public static int getDefaultSmallIcon(@NonNull Context context) {
        try {
            int icon = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA).icon;
            // An icon id of 0 means none is set, so the method returns 0 both then and when the
            // lookup fails.
            if (icon > 0) {
                return icon;
            }
        } catch (Exception e) {
            Logger.warn(TAG,
                    "getDefaultSmallIcon,fail to find icon(icon must be set in <application> of AndroidManifest.xml)!", e);
        }

        return 0;
    }

    @NonNull
    public static String getAppName(@NonNull Context context) {
        return context.getApplicationInfo()
                .loadLabel(context.getPackageManager()).toString();
    }

    public static int toChannelImportance(int deprecatedPriority) {
        switch (deprecatedPriority) {
            case android.app.Notification.PRIORITY_MIN:
                return NotificationManager.IMPORTANCE_MIN;

            case android.app.Notification.PRIORITY_LOW:
                return NotificationManager.IMPORTANCE_LOW;

            case android.app.Notification.PRIORITY_DEFAULT:
                return NotificationManager.IMPORTANCE_DEFAULT;

            case android.app.Notification.PRIORITY_MAX:
                return NotificationManager.IMPORTANCE_MAX;

            // PRIORITY_HIGH has no case of its own and lands here, as does any value outside the
            // known priorities, giving IMPORTANCE_HIGH.
            default:
                return NotificationManager.IMPORTANCE_HIGH;
        }
    }

    public static int getResourceId(@NonNull Context context,
                                    String resourceName,
                                    @NonNull String resourceType) {
        if (TextUtils.isEmpty(resourceName)) {
            return 0;
        }
        // 경로가 포함된 경우 파일 이름만 남긴다.
        String path = System.getProperty("file.separator");
        // With separator "/", "images/logo.png" becomes "logo.png" and then "logo" below; only
        // text after the last separator is kept.
        if (!StringUtils.isEmpty(path)) {
            int sepIndex = resourceName.lastIndexOf(path);
            if (sepIndex != -1) {
                resourceName = resourceName.substring(sepIndex + 1);
            }
        }

        // Only the last extension is removed, so "a.b.png" becomes "a.b"; a name without a dot is
        // kept whole.
        int lastExt = resourceName.lastIndexOf(".");
        if (lastExt >= 0) {
            resourceName = resourceName.substring(0, lastExt);
        }

        // getIdentifier returns 0 when no resource of that name and type exists in the app's
        // package.
        return context.getResources().getIdentifier(
                resourceName, resourceType, context.getPackageName());
    }

    public static boolean openUri(@NonNull Context context,
                                  String uri) {
        if (StringUtils.isEmpty(uri)) {
            return false;
        }

        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            Logger.error(TAG, "Context has no PackageManager.");
            return false;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // If any broadcast receiver matches the VIEW intent, the URI goes to each of them as an
        // explicit broadcast and no activity is started.
        List<ResolveInfo> receivers = packageManager.queryBroadcastReceivers(intent, 0);
        if (receivers.size() > 0) { // Broadcast
            for (ResolveInfo resolveInfo : receivers) {
                try {
                    // The same intent is retargeted for each receiver in turn; a receiver whose
                    // class cannot be loaded here is skipped silently.
                    context.sendBroadcast(intent.setClass(
                            context, Class.forName(resolveInfo.activityInfo.name))
                            .setData(Uri.parse(uri)));
                } catch (ClassNotFoundException e) {
                    // PASS
                }
            }
        } else { // Start Activity
            context.startActivity(intent);
        }

        // True means a dispatch was attempted, not that any receiver got it; false comes only from
        // an empty URI or a missing PackageManager.
        return true;
    }
}
