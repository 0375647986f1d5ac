/*
 * A static, process-wide log switch: every level method goes through print, which compares the
 * priority with the one shared level and adds the shared prefix. Both settings are volatile and
 * read on each call, so a change made on any thread applies to the next line logged.
 */
package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * The Gamebase debug log: writes to logcat the lines at or above the log level (android.util.Log
 * priorities, WARN by default), each message after the prefix set for logcat.
 */
public final class Logger {
    private static volatile int logLevel = Log.WARN;
    private static volatile String messagePrefix = "";

    private Logger() {
    }

    public static int getLogLevel() {
        return logLevel;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    /**
     * Sets the prefix of every message written to the named output ("LogCat" is the only one).
     */
    public static void setMessagePrefix(String output, String prefix) {
        // Any other output name changes nothing. A null prefix is stored as empty, so messages
        // never start with the text null.
        if ("LogCat".equals(output)) messagePrefix = prefix == null ? "" : prefix;
    }

    /**
     * Writes a line whatever the log level, for code that runs before the level is set.
     */
    public static void printLogBeforeInitialize(int priority, String tag, String msg) {
        Log.println(priority, tag, messagePrefix + msg);
    }

    public static void v(String tag, String msg) {
        print(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        print(Log.ERROR, tag, t == null ? msg : msg + '\n' + Log.getStackTraceString(t));
    }

    private static void print(int priority, String tag, String msg) {
        // Priorities rise from VERBOSE to ERROR. At the default WARN, v, d and i are dropped,
        // while w and e print.
        if (priority >= logLevel) Log.println(priority, tag, messagePrefix + msg);
    }
}
