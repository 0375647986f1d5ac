package collector;

import androidx.annotation.NonNull;

/**
 * The service zone a push app key belongs to.
 */
public enum CollectorType {
    REAL("real"),
    ALPHA("alpha"),
    BETA("beta");

    @NonNull
    private final String value;

    CollectorType(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
