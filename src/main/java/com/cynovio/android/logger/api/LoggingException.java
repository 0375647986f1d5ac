/*
 * Carries a failed log's integer code and a Details object wrapping an extras map, on top of the
 * usual message and cause.
 */
package com.cynovio.android.logger.api;

import java.util.Map;

/**
 * A log the collector did not take, or could not be kept: getCode() is the error code (the HTTP status
 * of a refusal), getDetails() the details.
 */
public class LoggingException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int code;
    private final Details details;

    public LoggingException(int code, String message, Throwable cause, Map<String, Object> extras) {
        super(message, cause);
        this.code = code;
        // The extras map is stored as given, not copied, so later changes the caller makes to it
        // show through getExtras.
        this.details = new Details(extras);
    }

    public int getCode() {
        return code;
    }

    public Details getDetails() {
        return details;
    }

    /**
     * Details is Serializable so it can travel with the exception, but serializing succeeds only
     * if the map and every value in it are serializable too.
     */
    public static class Details implements java.io.Serializable {
        private static final long serialVersionUID = 1L;
        private final Map<String, Object> extras;

        Details(Map<String, Object> extras) {
            this.extras = extras;
        }

        /** The extras of the error; may be null. */
        public Map<String, Object> getExtras() {
            return extras;
        }
    }
}
