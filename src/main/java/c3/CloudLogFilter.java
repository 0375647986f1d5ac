/*
 * Holds the name of a filter that kept a log from being sent; the name is set once and never
 * changes.
 */
package c3;

import androidx.annotation.NonNull;

/**
 * A filter, by name, that kept a log from being sent.
 */
public class CloudLogFilter {
    private final String name;

    public CloudLogFilter(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String getName() {
        return name;
    }
}
