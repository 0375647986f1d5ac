/*
 * Wraps a failed storage task's error, unwrapping one level: when that error has its own cause,
 * the cause is kept instead.
 */
package com.cynovio.android.logger.storage;

/**
 * A storage task failed; the cause is the task's own exception.
 */
public class LogStorageException extends Exception {
    private static final long serialVersionUID = 1L;

    public LogStorageException(Throwable cause) {
        super(cause.getCause() != null ? cause.getCause() : cause);
    }
}
