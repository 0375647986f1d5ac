/*
 * Parses one server message once in the constructor and answers every getter from that JSON, with
 * defaults instead of exceptions for missing fields. Header fields give a request's result, and
 * the serverPush object inside the header gives the push fields. toGamebaseException turns a
 * failed result into an error, which isRetryable and isBlocking hand to GamebaseErrors to
 * classify. Several getters are aliases that return the same value.
 */
package com.pridalio.android.gamebase.websocket2;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.exceptions.GamebaseErrors;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A message from the Gamebase server:
 * {"header":{"transactionId", "isSuccessful", "resultCode", "resultMessage", "serverPush":{..}}, ...fields}.
 * A server push carries header.serverPush (type, id, name, data, primary, delivered, retained,
 * forced, params, extraData) and no transaction id; a response carries its request's transaction
 * id and its fields at the top level.
 */
public class GamebaseResponse {

    private final String responseText;
    private final JSONObject json;
    private final JSONObject header;
    private final JSONObject push;

    /**
     * Throws JSONException when the text is not a JSON object. A missing header or serverPush
     * becomes an empty object, so no getter meets null.
     */
    public GamebaseResponse(String responseText) throws JSONException {
        this.responseText = responseText;
        this.json = new JSONObject(responseText);
        JSONObject header = json.optJSONObject("header");
        this.header = header != null ? header : new JSONObject();
        JSONObject push = this.header.optJSONObject("serverPush");
        this.push = push != null ? push : new JSONObject();
    }

    public boolean isServerPush() {
        // Reads the header again, because the push field is an empty object rather than null when
        // there is no push.
        return header.optJSONObject("serverPush") != null;
    }

    public String getTransactionId() {
        // isNull is true both for a missing key and for JSON null, so both give null; a numeric id
        // is returned as its text.
        return header.isNull("transactionId") ? null : header.optString("transactionId");
    }

    public boolean isSuccess() {
        return header.optBoolean("isSuccessful", false);
    }

    public boolean isSuccessful() {
        return isSuccess();
    }

    public int getResultCode() {
        // -1 stands for a missing or non-numeric result code.
        return header.optInt("resultCode", -1);
    }

    public int getErrorCode() {
        return getResultCode();
    }

    public String getMessage() {
        return header.optString("resultMessage", "");
    }

    public String getErrorMessage() {
        return getMessage();
    }

    /** The whole message as JSON text; the fields of a response are at its top level. */
    public String getBody() {
        return responseText;
    }

    public String getResponseText() {
        return responseText;
    }

    public String json() {
        return responseText;
    }

    public String toJsonString() {
        return responseText;
    }

    /** The "result" field of the response, as a Map, a List or a plain value; null if absent. */
    public Object resultData() {
        // A JSONObject is turned into a Map through its text. Any other non-null value is returned
        // as the parser gave it, and JSON null or a missing key gives null.
        Object result = json.opt("result");
        if (result instanceof JSONObject) {
            try {
                return JsonUtil.toMap(result.toString());
            } catch (JSONException e) {
                return null;
            }
        }
        return result == JSONObject.NULL ? null : result;
    }

    public boolean isRetryable() {
        // Builds the error with an empty domain and api id only so that GamebaseErrors can
        // classify the result code; isBlocking does the same.
        return GamebaseErrors.isRetryableError(toGamebaseException("", ""));
    }

    public boolean isBlocking() {
        return GamebaseErrors.isBlockingError(toGamebaseException("", ""));
    }

    /**
     * Maps a failed response to the error of the api: the client code of the result code, the
     * server's message, and the response text in the "response" extra.
     */
    @NonNull
    public GamebaseException toGamebaseException(String domain, String apiId) {
        // The result code, -1 when absent, is mapped together with the api id to the client error
        // code.
        int code = GamebaseError.newClientErrorCode(getResultCode(), apiId);
        GamebaseException e = new GamebaseException(domain, code, getMessage());
        // Keeping the raw text lets a caller read fields the error itself does not carry.
        e.putExtra("response", responseText);
        return e;
    }

    @NonNull
    public GamebaseException getError(String domain, String apiId) {
        return toGamebaseException(domain, apiId);
    }

    @NonNull
    public GamebaseException exception(String domain, String reqType) {
        return toGamebaseException(domain, reqType);
    }

    public String getPushType() {
        // Push text getters default to an empty string, and the boolean ones to false, when the
        // field is missing or the message is not a push.
        return push.optString("type", "");
    }

    public String getPushId() {
        return push.optString("id", "");
    }

    public String getPushName() {
        return push.optString("name", "");
    }

    public String getPushData() {
        return push.optString("data", "");
    }

    public boolean getPrimary() {
        return push.optBoolean("primary");
    }

    public boolean getDelivered() {
        return push.optBoolean("delivered");
    }

    public boolean getRetained() {
        return push.optBoolean("retained");
    }

    public boolean getForced() {
        return push.optBoolean("forced");
    }

    public Map<String, Object> getParams() {
        return mapOf("params");
    }

    public Map<String, Object> getExtraData() {
        return mapOf("extraData");
    }

    private Map<String, Object> mapOf(String key) {
        // Null when the key is absent, is not an object, or fails to convert.
        JSONObject o = push.optJSONObject(key);
        try {
            return o != null ? JsonUtil.toMap(o.toString()) : null;
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        return responseText;
    }
}
