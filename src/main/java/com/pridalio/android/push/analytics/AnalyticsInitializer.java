/*
 * Sends the stored push analytics events through the AnalyticsTransfer singleton when initialize
 * is called.
 */
package com.pridalio.android.push.analytics;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;

import logging.Logger;
import transfer.AnalyticsTransfer;

/**
 * Starts push analytics: events left over from earlier runs are sent again.
 */
public class AnalyticsInitializer {
    public void initialize(@NonNull Context context) {
        // An IOException from getting the transfer or sending is logged and not rethrown. The
        // caller sees no failure, and nothing is sent on that call.
        try {
            AnalyticsTransfer.getInstance(context).sendPending();
        } catch (IOException e) {
            Logger.error("AnalyticsInitializer", "Failed to create transfer", e);
        }
    }
}
