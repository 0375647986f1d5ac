package c3;

import androidx.annotation.NonNull;

/**
 * A filter that kept a log from being sent; b() is its name.
 */
public class a_2 {
    private final String name;

    public a_2(@NonNull String name) {
        this.name = name;
    }

    @NonNull
    public String b() {
        return name;
    }
}
