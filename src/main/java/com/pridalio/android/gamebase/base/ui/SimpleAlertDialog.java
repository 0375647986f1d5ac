/*
 * Builds and shows a one-button alert on the main thread, whatever thread calls it, by posting the
 * work to the main looper.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows an alert with a title, a message and one OK button from any thread. The listener, when
 * given, hears the OK button.
 */
public final class SimpleAlertDialog {
    private SimpleAlertDialog() {
    }

    public static void show(final Context context, final String title, final String message,
                            final DialogInterface.OnClickListener listener, final boolean cancelable) {
        // show returns at once, and the dialog appears only when the main thread runs this
        // Runnable, so code after show must not expect it on screen.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A null listener still gives an OK button that just closes the dialog. cancelable
                // false keeps the Back key and outside touches from closing it.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setCancelable(cancelable)
                        .setPositiveButton(android.R.string.ok, listener)
                        .show();
            }
        });
    }
}
