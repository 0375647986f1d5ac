/*
 * Holds an immutable code, message and cause; PushResult extends it with status codes. It is a
 * plain object, not a Throwable, so it is returned and never thrown.
 */
package errors;

/**
 * A push result or error: code, message and an optional cause.
 */
public class PushError {
    private final int code;
    private final String message;
    private final Throwable cause;

    public PushError(int code, String message, Throwable cause) {
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Throwable getCause() {
        return cause;
    }
}
