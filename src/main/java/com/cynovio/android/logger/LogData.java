/*
 * A string-keyed map for one log entry that sanitizes values passed through put or putAll.
 * sanitizeValue keeps numbers and strings as they are and recursively cleans maps stored under
 * keys that start with an underscore. Every other value is stored as its toString() text. Typed
 * setters and getters read and write fixed keys such as logLevel, body and createTime.
 */
package com.cynovio.android.logger;

import logging.LogLevel;
import sender.Policy;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class LogData extends HashMap<String, Object> {
    private static final long serialVersionUID = 3721944969307887185L;

    /**
     * Checks run in order. Non-Serializable values become strings first, then Number and String
     * pass through. A map under an underscore key becomes a new HashMap, and any other value,
     * Boolean or a map under a plain key included, becomes toString(). Example: put("_ctx",
     * {"a":1, 2:"x", "b":null}) stores {"a":1}, while put("ctx", same map) stores its text.
     */
    private Object sanitizeValue(@Nullable String key, Object value) {
        if (value == null) {
            return null;
        }

        if (!(value instanceof Serializable)) {
            return value.toString();
        }

        if (value instanceof Number || value instanceof String) {
            return value;
        }

        if (value instanceof Map) {
            // The length test keeps charAt off empty keys, and a null key is never recursed into.
            if (key != null && key.length() > 0 && key.charAt(0) == '_') {
                final Map<Object, Object> map = new HashMap<>();

                @SuppressWarnings("unchecked")
                final Map<Object, Object> existingMap = (Map<Object, Object>)value;

                for (Object subKey : existingMap.keySet()) {
                    if (subKey instanceof String) {
                        final String stringKey = (String)subKey;
                        // Sub-keys are sanitized under their own names, so a nested map stays a
                        // map only if its own key also starts with '_'.
                        final Object sanitized = sanitizeValue(stringKey, existingMap.get(subKey));
                        // Nulls are dropped from nested maps, while a top-level put still stores a
                        // null value.
                        if (sanitized != null) {
                            map.put(stringKey, sanitized);
                        }
                    }
                }

                return map;
            }
        }

        return value.toString();
    }

    public LogData() {

    }

    public LogData(@NonNull Map<String, Object> logData) {
        putAll(logData);
    }

    @Nullable
    @Override
    public Object put(@Nullable final String key, final Object value) {
        return super.put(key, sanitizeValue(key, value));
    }

    @Override
    public void putAll(Map<? extends String, ?> map) {
        // Each entry goes through put, so bulk inserts and the copy constructor are sanitized too.
        for (String key : map.keySet()) {
            put(key, map.get(key));
        }
    }

    /** Sets log level. */
    public void setLogLevel(@NonNull LogLevel logLevel) {
        put("logLevel", logLevel.getValue());
    }

    void setSendTime(long sendTime) {
        // The long is boxed to a Long, which is a Number and is stored unchanged.
        put("sendTime", sendTime);
    }

    public void setLogType(@NonNull String logType) {
        put("logType", logType);
    }

    /** Sets body. */
    public void setBody(@NonNull String body) {
        put("body", body);
    }

    /** Returns log creation time. */
    public long getCreateTime() {
        // A missing createTime reads as 0. A stored value that is not a Long makes this cast throw
        // ClassCastException.
        final Long createTime = (Long)get("createTime");
        if (createTime == null) {
            return 0;
        }

        return createTime;
    }

    /**
     * Returns {@link LogLevel}.
     *
     * @return {@code LogLevel} value. {@code null} if invalid.
     */
    @Nullable
    public LogLevel getLogLevel() {
        final String value = (String)get("logLevel");
        // An empty string is treated the same as a missing level.
        if (value == null || value.isEmpty()) {
            return null;
        }

        return LogLevel.fromValue(value);
    }

    /**
     * Returns log source.
     *
     * @return Log source.
     */
    public String getLogSource() {
        return (String)get("logSource");
    }

    /**
     * Returns log type.
     *
     * @return Log type.
     */
    public String getLogType() {
        return (String)get("logType");
    }

    /**
     * Returns log version.
     *
     * @return {@link Policy} object. {@code null} if invalid.
     */
    @Nullable
    public Policy getLogVersion() {
        final String value = (String)get("logVersion");
        // An empty string is treated the same as a missing version, and Policy.parse is not
        // called.
        if (value == null || value.isEmpty()) {
            return null;
        }

        return Policy.parse(value);
    }

    /**
     * Returns project name.
     *
     * @return Project name.
     */
    public String getProjectName() {
        return (String)get("projectName");
    }

    /**
     * Returns project version.
     *
     * @return Project version.
     */
    public String getProjectVersion() {
        return (String)get("projectVersion");
    }

    /**
     * Returns transaction id.
     *
     * @return Transaction id.
     */
    public String getTransactionId() {
        return (String)get("transactionID");
    }

    /** Returns body. */
    public String getBody() {
        return (String)get("body");
    }
}
