/*
 * Checks and requests runtime permissions. requestPermissions first filters out the permissions
 * already granted. If any remain, it hands the listener to SimplePermissionsActivity and starts
 * that activity with the requested list; if none remain, it answers the listener at once.
 * hasPermission is the single check the other methods use.
 */
package com.pridalio.android.gamebase.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.base.activity.SimplePermissionsActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission checks and requests.
 */
public final class PermissionsUtil {
    /**
     * Receives the outcome of requestPermissions, split into granted and denied.
     */
    public interface PermissionListener {
        /**
         * @param granted the permissions granted
         * @param denied  the permissions denied
         */
        void onResult(List<String> granted, List<String> denied);
    }

    private PermissionsUtil() {
    }

    /** True when every permission is granted. */
    public static boolean checkPermissions(Context context, List<String> permissions) {
        // Stops at the first permission not granted; an empty list gives true.
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not yet granted through SimplePermissionsActivity; the listener hears
     * the outcome (at once when all are granted already).
     */
    public static void requestPermissions(Context context, List<String> permissions, PermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) {
                // Passes fresh lists, so the listener may change them without touching the
                // caller's list.
                listener.onResult(new ArrayList<>(permissions), new ArrayList<String>());
            }
            return;
        }
        // The listener is stored before the activity starts, and a null listener is stored as
        // well.
        SimplePermissionsActivity.setPendingListener(listener);
        Intent intent = new Intent(context, SimplePermissionsActivity.class);
        // The extra holds the whole requested list, not only the missing permissions.
        intent.putExtra(SimplePermissionsActivity.EXTRA_PERMISSIONS, permissions.toArray(new String[0]));
        // Needed because context may be an application or service context, which cannot start an
        // activity outside a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** True when the app's manifest asks for the permission, so it has to be granted before use. */
    public static boolean isPermissionRequired(Context context, String permission) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            // True only when the manifest requests the permission; a null requestedPermissions,
            // meaning none are declared, gives false.
            return info.requestedPermissions != null && Arrays.asList(info.requestedPermissions).contains(permission);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasPermission(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
