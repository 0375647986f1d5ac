package com.cynovio.android.unity.core;

import logging.Logger;

/**
 * Thin forwarding to Logger, keeping the same four levels for plugin code.
 */
public class UnityLog {
    public static void d(String tag, String message) {
        Logger.debug(tag, message);
    }

    public static void w(String tag, String message) {
        Logger.warn(tag, message);
    }

    public static void e(String tag, String message) {
        Logger.error(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Logger.error(tag, message, throwable);
    }
}
