package core;

import errors.PushError;

/**
 * The result of a push call: code 0 is success, any other code an error.
 */
public class PushType extends PushError {
    public static final int SUCCESS = 0;
    public static final int TOKEN_FAILED = 101;
    public static final int NOT_INITIALIZED = 102;
    public static final int UNAVAILABLE_SERVICE = 103;
    public static final int SERVER_ERROR = 104;

    public PushType(int code, String message) {
        this(code, message, null);
    }

    public PushType(int code, String message, Throwable cause) {
        super(code, message, cause);
    }

    public static PushType success() {
        return new PushType(SUCCESS, "SUCCESS");
    }

    public boolean isSuccess() {
        return getCode() == SUCCESS;
    }
}
