/*
 * setPendingListener must run before the activity starts. onCreate then moves the static listener
 * into the instance and empties the slot, so each listener serves one request.
 * onRequestPermissionsResult builds the result, calls the listener and finishes.
 */
package com.pridalio.android.gamebase.base.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalio.android.gamebase.base.util.PermissionsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * An invisible activity that asks for the permissions of its extras and hands the answer back:
 * as its activity result (extras "permissions" and "grantResults") and to a waiting
 * PermissionsUtil listener.
 */
public class SimplePermissionsActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_REQUEST_CODE = "requestCode";
    public static final String EXTRA_GRANT_RESULTS = "grantResults";

    private static PermissionsUtil.PermissionListener pendingListener;

    private PermissionsUtil.PermissionListener listener;

    public static synchronized void setPendingListener(PermissionsUtil.PermissionListener listener) {
        pendingListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This locks the class object, which is the same lock the static synchronized setter
        // takes. A listener set at the same moment is either taken whole here or left pending for
        // the next instance.
        synchronized (SimplePermissionsActivity.class) {
            listener = pendingListener;
            pendingListener = null;
        }
        String[] permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null || permissions.length == 0) {
            // With nothing to ask, the empty answer goes through the normal result path at once.
            // The listener still gets two empty lists, and the activity finishes.
            onRequestPermissionsResult(0, new String[0], new int[0]);
            return;
        }
        requestPermissions(permissions, getIntent().getIntExtra(EXTRA_REQUEST_CODE, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Intent data = new Intent();
        data.putExtra(EXTRA_PERMISSIONS, permissions);
        data.putExtra(EXTRA_GRANT_RESULTS, grantResults);
        setResult(RESULT_OK, data);
        if (listener != null) {
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                // A missing grant entry counts as denied. Permissions [A, B] with grantResults
                // [GRANTED] give granted [A] and denied [B].
                boolean isGranted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
                (isGranted ? granted : denied).add(permissions[i]);
            }
            listener.onResult(granted, denied);
            listener = null;
        }
        finish();
    }
}
