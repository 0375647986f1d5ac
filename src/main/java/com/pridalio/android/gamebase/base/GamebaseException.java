/*
 * Carries a domain, a code and string extras alongside the usual message and cause. It renders
 * itself as JSON, so logs and toString show the whole error chain.
 */
package com.pridalio.android.gamebase.base;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The error of every Gamebase call: a domain (where it happened), a code and a message, with an
 * optional cause and string extras.
 */
public class GamebaseException extends Exception {
    private final String domain;
    private final int code;
    /**
     * Extras are guarded by locking on the map itself, so puts, reads and toJson from different
     * threads do not interleave.
     */
    private final Map<String, String> extras = new HashMap<>();

    public GamebaseException(String domain, int code, String message) {
        this(domain, code, message, null);
    }

    public GamebaseException(String domain, int code, String message, Throwable cause) {
        super(message, cause);
        this.domain = domain;
        this.code = code;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    public void putExtra(String key, String value) {
        synchronized (extras) {
            extras.put(key, value);
        }
    }

    public String getExtraString(String key) {
        synchronized (extras) {
            return extras.get(key);
        }
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("domain", domain);
            json.put("code", code);
            json.put("message", getMessage());
            synchronized (extras) {
                // The extras key appears only when at least one extra was put.
                if (!extras.isEmpty()) json.put("extras", new JSONObject(extras));
            }
            Throwable cause = getCause();
            // A GamebaseException cause is nested recursively; any other Throwable is written with
            // its class name as domain and code -1.
            if (cause instanceof GamebaseException) {
                json.put("error", ((GamebaseException) cause).toJson());
            } else if (cause != null) {
                JSONObject causeJson = new JSONObject();
                causeJson.put("domain", cause.getClass().getName());
                causeJson.put("code", -1);
                causeJson.put("message", cause.getMessage());
                json.put("error", causeJson);
            }
        } catch (JSONException ignored) {
        }
        // A JSONException stops filling but keeps the fields already written, so the caller still
        // gets an object.
        return json;
    }

    public String toJsonString() {
        return toJson().toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
