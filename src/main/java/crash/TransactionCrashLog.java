/*
 * Builds a crash log entry that always carries a transaction ID and has its level fixed at FATAL.
 * Its builder checks the required values, including the transaction ID. The constructor builds a
 * full CrashLog with them and copies it through the protected CrashLog copy constructor, so the
 * field layout matches CrashLog's.
 */
package crash;

import androidx.annotation.NonNull;

import java.util.Map;

import logging.LogLevel;
import util.Preconditions;

public class TransactionCrashLog extends CrashLog {

    /**
     * Protected, so outside this package only subclasses can call it; other code goes through the
     * builder.
     */
    protected TransactionCrashLog(
            @NonNull String type,
            @NonNull String message,
            @NonNull String style,
            @NonNull String symMethod,
            @NonNull String dumpData,
            @NonNull String transactionId,
            String sessionId,
            Map<String, Object> userFields
    ) {
        // Values are checked twice, once in this class's builder and again in CrashLog.Builder,
        // whose level check is met by the fixed FATAL.
        super(new CrashLog.Builder()
                .setType(type)
                .setLevel(LogLevel.FATAL)
                .setMessage(message)
                .setStyle(style)
                .setSymMethod(symMethod)
                .setDumpData(dumpData)
                .setSessionId(sessionId)
                .setTransactionId(transactionId)
                .setUserFields(userFields)
                .build()
        );
    }

    public static final class Builder {
        private String type;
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
         * Adds the transaction ID to the checked values, while session ID and user fields stay
         * optional; a null session ID leaves the SessionID field out of the entry.
         */
        public TransactionCrashLog build() {
            Preconditions.checkNotEmpty(type, "Log type cannot be null or empty.");
            Preconditions.checkNotEmpty(message, "Log message cannot be null or empty.");
            Preconditions.checkNotEmpty(style, "Crash style cannot be null or empty.");
            Preconditions.checkNotEmpty(symMethod, "Crash symbol method cannot be null or empty.");
            Preconditions.checkNotEmpty(dumpData, "Crash dump data cannot be null or empty.");
            Preconditions.checkNotEmpty(transactionId, "Transaction ID cannot be null or empty.");

            return new TransactionCrashLog(
                    type,
                    message,
                    style,
                    symMethod,
                    dumpData,
                    transactionId,
                    sessionId,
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

        public Builder setMessage(@NonNull String message) {
            this.message = message;
            return this;
        }

        public Builder setType(@NonNull String type) {
            this.type = type;
            return this;
        }

        /**
         * Accepts null; the value is passed on without a check.
         */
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
