/*
 * A Builder checks and sets type, level, message, transaction id and a copy of the user fields,
 * and the entry stamps its creation time. Subclasses add extra fields through the copy constructor
 * and putField. toLogData merges user fields, then extra fields, then standard keys into one
 * LogData for the sender.
 */
package transport;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogData;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import logging.LogLevel;
import util.Preconditions;

/**
 * One log record for the log collector: type, level, message, transaction id, user fields, and
 * the extra fields a subclass adds.
 */
public class LogEntry {
    private final String type;
    private final LogLevel level;
    private final String message;
    private final String transactionId;
    /**
     * The same map object as the builder's copy; entries built from one builder, and copies of an
     * entry, share it.
     */
    private final Map<String, Object> userFields;
    private final Map<String, Object> fields;
    /**
     * Set when the entry is built; the copy constructor keeps the original time.
     */
    private final long createTime;

    private LogEntry(@NonNull Builder builder) {
        type = builder.type;
        level = builder.level;
        message = builder.message;
        transactionId = builder.transactionId;
        userFields = builder.userFields;
        fields = new HashMap<>();
        createTime = System.currentTimeMillis();
    }

    /**
     * Gives a subclass its own map of extra fields, so putField on the copy leaves the original
     * unchanged.
     */
    protected LogEntry(@NonNull LogEntry other) {
        type = other.type;
        level = other.level;
        message = other.message;
        transactionId = other.transactionId;
        userFields = other.userFields;
        fields = new HashMap<>(other.fields);
        createTime = other.createTime;
    }

    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * A later put with the same key replaces the earlier value.
     */
    protected void putField(@NonNull String key, Object value) {
        fields.put(key, value);
    }

    public String getLogType() {
        return type;
    }

    public LogLevel getLogLevel() {
        return level;
    }

    public String getBody() {
        return message;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public Map<String, Object> getUserFields() {
        return userFields;
    }

    /**
     * The record as the collector receives it: user fields first, then the extra fields, then the
     * standard keys, so neither can replace a standard key.
     */
    @NonNull
    public LogData toLogData() {
        LogData data = new LogData();
        // Example: a user field "createTime" of 1 is replaced by the real creation time put below,
        // because standard keys are written last.
        if (userFields != null) {
            data.putAll(userFields);
        }
        data.putAll(fields);
        // These setters run after both putAll calls, so type, level and body win over fields of
        // the same names.
        data.setLogType(type);
        data.setLogLevel(level);
        data.setBody(message);
        data.put("createTime", createTime);
        if (transactionId != null) {
            data.put("transactionID", transactionId);
        }
        return data;
    }

    /**
     * The type defaults to "NORMAL" and the transaction id to a new random id, which a null id
     * does not replace.
     */
    public static class Builder {
        private String type = "NORMAL";
        private LogLevel level;
        private String message;
        /**
         * Each builder draws one random id, so every entry built from the same builder shares it
         * unless setTransactionId changes it.
         */
        private String transactionId = UUID.randomUUID().toString();
        private Map<String, Object> userFields;

        /**
         * Package-private, so code outside this package starts from newBuilder.
         */
        Builder() {
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        public Builder setLevel(LogLevel level) {
            this.level = level;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            if (transactionId != null) {
                this.transactionId = transactionId;
            }
            return this;
        }

        public Builder setUserFields(Map<String, ?> userFields) {
            // The copy stops later changes to the caller's map from reaching entries built
            // afterwards; null clears the fields.
            this.userFields = userFields == null ? null : new HashMap<String, Object>(userFields);
            return this;
        }

        public LogEntry build() {
            // An empty or null type throws IllegalArgumentException; a null level or message
            // throws NullPointerException with the given text.
            Preconditions.checkNotEmpty(type, "Log type cannot be null or empty.");
            Preconditions.checkNotNull(level, "Log level cannot be null.");
            Preconditions.checkNotNull(message, "Log message cannot be null.");
            return new LogEntry(this);
        }
    }
}
