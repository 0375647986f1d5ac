/*
 * Keeps one process-wide on/off flag behind static accessors; the field is volatile, so a change
 * made on one thread is seen by every other thread at once.
 */
package sdkdebug;

/**
 * Debug mode of the SDK: while it is on, the cloud layer's debug log lines are printed.
 */
public final class DebugSettings {
    private static volatile boolean debugMode;

    private DebugSettings() {
    }

    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}
