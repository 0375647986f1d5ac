/*
 * Holds the request timeout; PushClient starts each instance with getDefault and can replace it
 * with setOptions.
 */
package common;

/**
 * Options of a push client's server requests.
 */
public class CoreOptions {
    private final int timeoutMillis;

    private CoreOptions(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public static CoreOptions getDefault() {
        // The constructor is private, so every CoreOptions comes from here, with getTimeoutMillis
        // returning 10000.
        return new CoreOptions(10000);
    }

    public int getTimeoutMillis() {
        return timeoutMillis;
    }
}
