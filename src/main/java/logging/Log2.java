package logging;

import android.util.Log;

import sdkdebug.DebugSettings;

/**
 * The cloud layer's log: tag and message to the Android log. Its other name, Logger, extends this
 * class and so calls these same static methods.
 */
public class Log2 {
    protected Log2() {
    }

    /** Debug lines are printed only in the SDK's debug mode. */
    public static void d(String tag, String message) {
        if (DebugSettings.isDebugMode()) {
            Log.d(tag, message);
        }
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }

    public static void debug(String tag, String message) {
        d(tag, message);
    }

    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void info(String tag, String message) {
        i(tag, message);
    }

    public static void warn(String tag, String message) {
        w(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }

    public static void errorWithCause(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }

    public static void logException(String tag, String message, Throwable throwable) {
        e(tag, message, throwable);
    }
}
