/*
 * Adds push status codes and a success check to PushError.
 */
package core;

import errors.PushError;

/**
 * The result of a push call: code 0 is success, any other code an error.
 */
public class PushResult extends PushError {
    public static final int SUCCESS = 0;
    public static final int TOKEN_FAILED = 101;
    public static final int NOT_INITIALIZED = 102;
    public static final int UNAVAILABLE_SERVICE = 103;
    public static final int SERVER_ERROR = 104;

    public PushResult(int code, String message) {
        // Results made without a cause keep a null cause.
        this(code, message, null);
    }

    public PushResult(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    /**
     * The only shown factory that sets code 0, which isSuccess then reports as true.
     */
    public static PushResult success() {
        return new PushResult(SUCCESS, "SUCCESS");
    }

    public boolean isSuccess() {
        return getCode() == SUCCESS;
    }
}
