/*
 * Names the three push service zones; getValue gives each zone's fixed lowercase string, such as
 * "alpha" for ALPHA.
 */
package collector;

import androidx.annotation.NonNull;

/**
 * The service zone a push app key belongs to.
 */
public enum PushServiceZone {
    REAL("real"),
    ALPHA("alpha"),
    BETA("beta");

    @NonNull
    private final String value;

    PushServiceZone(@NonNull String value) {
        this.value = value;
    }

    @NonNull
    public String getValue() {
        return value;
    }
}
