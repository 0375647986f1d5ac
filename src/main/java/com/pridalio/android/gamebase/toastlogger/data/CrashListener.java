/*
 * A single-method callback giving string key-value pairs, read at crash time rather than when
 * registered.
 */
package com.pridalio.android.gamebase.toastlogger.data;

import java.util.Map;

/**
 * Gives the user fields to add to a crash report, asked for when the crash happens.
 */
public interface CrashListener {
    Map<String, String> getUserFields();
}
