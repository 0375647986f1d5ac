/*
 * Builds a crash log entry for an exception the app caught itself. It has type HANDLED, level
 * FATAL and fixed style and symbol method values; only message, dump data, session ID and user
 * fields come from the caller. The constructor builds a full CrashLog with those values and copies
 * it through the protected CrashLog copy constructor.
 */
package crash;

import androidx.annotation.NonNull;

import java.util.Map;

import logging.LogLevel;
import util.Preconditions;

public class HandledException extends CrashLog {

    private HandledException(
            @NonNull String message,
            @NonNull String dumpData,
            String sessionId,
            Map<String, Object> userFields
    ) {
        super(new CrashLog.Builder()
                .setType("HANDLED")
                .setLevel(LogLevel.FATAL)
                .setMessage(message)
                .setStyle("android-java")
                .setSymMethod("proguard")
                .setDumpData(dumpData)
                .setSessionId(sessionId)
                .setUserFields(userFields)
                .build()
        );
    }

    public static final class Builder {
        private String message;
        private String dumpData;
        private String sessionId;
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
         * Only message and dump data are checked here; the fixed values are checked again inside
         * CrashLog.Builder, and no transaction ID is ever set for this type.
         */
        public HandledException build() {
            Preconditions.checkNotEmpty(message, "Log message cannot be null or empty.");
            Preconditions.checkNotEmpty(dumpData, "Crash dump data cannot be null or empty.");

            return new HandledException(
                    message,
                    dumpData,
                    sessionId,
                    userFields
            );
        }

        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        public Builder setSessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

    }
}
