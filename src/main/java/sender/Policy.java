/*
 * Wraps the log-format version text. parse returns the shared DEFAULT for "v2" and a new object
 * for any other text, so parse("v3") == parse("v3") is false; compare with getValue.
 */
package sender;

import androidx.annotation.NonNull;

import java.io.Serializable;

/**
 * Version of the log format, sent with each log under "logVersion".
 */
public final class Policy implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final Policy DEFAULT = new Policy("v2");

    private final String value;

    private Policy(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public static Policy parse(@NonNull String value) {
        return DEFAULT.value.equals(value) ? DEFAULT : new Policy(value);
    }

    @NonNull
    public String getValue() {
        return value;
    }

    @NonNull
    @Override
    public String toString() {
        return value;
    }
}
