/*
 * Wraps one JSON message from Unity with top-level "uri", "payload" and "header" entries. The
 * header carries "transactionId" and an optional "callback" object. The string is parsed once, in
 * the constructor, which throws on invalid JSON. The header wrapper is built on first use and then
 * cached.
 */
package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 각 Unity 모듈로부터 전달 받는 메시지 구조를 정의합니다.
 */
class UnityMessage {
    private JSONObject root;
    private MessageHeader header;

    UnityMessage(String message) throws JSONException {
        root = new JSONObject(message);
    }

    /**
     * If "header" is absent or is not an object, an empty object stands in. getTransactionId then
     * gives "" and getCallback gives null, and neither throws.
     */
    private MessageHeader getHeader() {
        if (header == null) {
            JSONObject json = root.optJSONObject("header");
            header = new MessageHeader(json != null ? json : new JSONObject());
        }

        return header;
    }

    UnityCallbackInfo getCallback() {
        return UnityCallbackInfo.of(getHeader().getCallback());
    }

    /**
     * Null when "payload" is missing or is not an object.
     */
    JSONObject getPayload() {
        return root.optJSONObject("payload");
    }

    String getTransactionId() {
        return getHeader().getTransactionId();
    }

    /**
     * An empty string when "uri" is missing.
     */
    public String getUri() {
        return root.optString("uri");
    }

    @Override
    public String toString() {
        return root.toString();
    }

    private static class MessageHeader {
        private JSONObject json;

        private MessageHeader(JSONObject jsonObject) {
            this.json = jsonObject;
        }

        private JSONObject getCallback() {
            return json.optJSONObject("callback");
        }

        @NonNull
        private String getTransactionId() {
            return json.optString("transactionId");
        }
    }
}
