/*
 * Turns crash values into a log entry. The constructor first builds a LogEntry carrying type,
 * level, message, transaction ID and user fields, and hands it to the parent. It then adds the
 * crash-specific values as named fields with putField. The nested builder gathers the values,
 * checks the required ones and calls that constructor. Subclasses in this package reuse it by
 * building a CrashLog and passing it to the copy constructor.
 */
package crash;

import androidx.annotation.NonNull;

import java.util.Map;

import transport.LogEntry;
import logging.LogLevel;
import util.Preconditions;

public class CrashLog extends LogEntry {

    protected CrashLog(
            @NonNull String type,
            @NonNull LogLevel level,
            @NonNull String message,
            @NonNull String style,
            @NonNull String symMethod,
            @NonNull String dumpData,
            String sessionId,
            String transactionId,
            Map<String, Object> userFields
    ) {
        super(
                LogEntry.newBuilder()
                        .setType(type)
                        .setLevel(level)
                        .setMessage(message)
                        .setTransactionId(transactionId)
                        .setUserFields(userFields)
                        .build()
        );

        // The crash values go under the keys CrashStyle, SymMethod and dmpData; renaming a key
        // here renames that field in every crash entry built through this constructor.
        putField("CrashStyle", style);
        putField("SymMethod", symMethod);
        putField("dmpData", dumpData);

        // The session key is added only for a non-null ID, so a crash logged without a session has
        // no SessionID field at all rather than an empty one.
        if (sessionId != null) {
            putField("SessionID", sessionId);
        }
    }

    /**
     * Used by subclasses, which build a complete CrashLog with the builder and pass it here; it is
     * handed on to the LogEntry constructor that takes an entry.
     */
    protected CrashLog(@NonNull CrashLog other) {
        super(other);
    }

    public static final class Builder {
        private String type;
        private LogLevel level;
        private String message;
        private String style;
        private String symMethod;
        private String dumpData;
        private String sessionId;
        private String transactionId;
        private Map<String, Object> userFields;

        public Builder setDumpData(@NonNull String dumpData) {
            this.dumpData = dumpData;
            return this;
        }

        public Builder setUserFields(Map<String, Object> userFields) {
            this.userFields = userFields;
            return this;
        }

        /**
         * Type, level, message, style, symbol method and dump data are checked here. Session ID,
         * transaction ID and user fields are not checked and may be null.
         */
        public CrashLog build() {
            Preconditions.checkNotEmpty(type, "Log type cannot be null or empty.");
            Preconditions.checkNotNull(level, "Log level cannot be null.");
            Preconditions.checkNotEmpty(message, "Log message cannot be null or empty.");
            Preconditions.checkNotEmpty(style, "Crash style cannot be null or empty.");
            Preconditions.checkNotEmpty(symMethod, "Crash symbol method cannot be null or empty.");
            Preconditions.checkNotEmpty(dumpData, "Crash dump data cannot be null or empty.");

            return new CrashLog(
                    type,
                    level,
                    message,
                    style,
                    symMethod,
                    dumpData,
                    sessionId,
                    transactionId,
                    userFields
            );
        }

        public Builder setStyle(@NonNull String style) {
            this.style = style;
            return this;
        }

        public Builder setSymMethod(@NonNull String symMethod) {
            this.symMethod = symMethod;
            return this;
        }

        public Builder setLevel(@NonNull LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        public Builder setType(@NonNull String type) {
            this.type = type;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public Builder setTransactionId(@NonNull String transactionId) {
            this.transactionId = transactionId;
            return this;
        }
    }

}
