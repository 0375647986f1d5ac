/*
 * Static checks that throw at once: NullPointerException for null references,
 * IllegalArgumentException for null or empty text, and IllegalStateException when work meant for a
 * background thread runs on the main thread.
 */
package util;

import android.os.Looper;

import java.util.Objects;

/**
 * Argument and thread checks of the cloud layer; each throws at the caller's fault.
 */
public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference) {
        // Returns the reference, so a check and an assignment fit in one expression.
        return Objects.requireNonNull(reference);
    }

    public static <T> T checkNotNull(T reference, String message) {
        return Objects.requireNonNull(reference, message);
    }

    public static String checkNotEmpty(String value, String message) {
        // Only null and "" are rejected; whitespace such as " " passes.
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException(message);
        }
        return value;
    }

    /**
     * Throws IllegalStateException with the message when called on the main thread.
     */
    public static void checkWorkerThread(String message) {
        // When there is no main looper, the check passes on any thread.
        if (Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == Thread.currentThread()) {
            throw new IllegalStateException(message);
        }
    }
}
