/*
 * Holds the four text values of one crash report (message, style, symbol method and dump data) as
 * an immutable object created only through its nested builder. Builder setters store values and
 * return the same builder for chaining. build() then hands the builder to the private constructor,
 * which checks every value before copying it.
 */
package crash;

import androidx.annotation.NonNull;

import util.Preconditions;

public class CrashDetails {

    @NonNull
    private final String message;

    @NonNull
    private final String style;

    @NonNull
    private final String symbolMethod;

    @NonNull
    private final String dumpData;

    /**
     * Each builder value is passed to checkNotEmpty before any field is assigned, and the check
     * messages state that null or empty values are refused, so a builder with only a message set
     * does not get past the style check.
     */
    private CrashDetails(@NonNull Builder builder) {
        Preconditions.checkNotEmpty(builder.message, "Crash message cannot be null or empty.");
        Preconditions.checkNotEmpty(builder.style, "Crash style cannot be null or empty.");
        Preconditions.checkNotEmpty(builder.symbolMethod, "Crash symbol method cannot be null or empty.");
        Preconditions.checkNotEmpty(builder.dumpData, "Dump data cannot be null ro empty");

        this.message = builder.message;
        this.style = builder.style;
        this.symbolMethod = builder.symbolMethod;
        this.dumpData = builder.dumpData;
    }

    public static Builder builder() {
        return new Builder();
    }

    @NonNull
    public String getMessage() {
        return message;
    }

    @NonNull
    public String getStyle() {
        return style;
    }

    @NonNull
    public String getSymbolMethod() {
        return symbolMethod;
    }

    @NonNull
    public String getDumpData() {
        return dumpData;
    }

    public static class Builder {

        public String message;
        private String style;
        private String symbolMethod;
        private String dumpData;

        /**
         * Private, so a builder is obtained only from CrashDetails.builder().
         */
        private Builder() {
        }

        @NonNull
        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        /**
         * Can be called more than once; each call checks the builder's current values again and
         * makes a new object.
         */
        @NonNull
        public CrashDetails build() {
            return new CrashDetails(this);
        }

        @NonNull
        public Builder setStyle(@NonNull String style) {
            this.style = style;
            return this;
        }

        @NonNull
        public Builder setSymbolMethod(@NonNull String symbolMethod) {
            this.symbolMethod = symbolMethod;
            return this;
        }

        @NonNull
        public Builder setDumpData(@NonNull String dumpData) {
            this.dumpData = dumpData;
            return this;
        }
    }
}
