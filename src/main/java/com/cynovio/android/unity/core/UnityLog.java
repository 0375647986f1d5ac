package com.cynovio.android.unity.core;

import logging.Log2;

/**
 * Thin forwarding to Log2, keeping the same four levels for plugin code.
 */
public class UnityLog {
    public static void d(String tag, String message) {
        Log2.debug(tag, message);
    }

    public static void w(String tag, String message) {
        Log2.warn(tag, message);
    }

    public static void e(String tag, String message) {
        Log2.error(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log2.error(tag, message, throwable);
    }
}
