/*
 * Carries one Unity request to an action: the transaction id, the raw request URI, the JSON
 * payload, optional callback info, and path variables taken from the request URI by matching it
 * against the action's URI pattern. The JSON-string constructor parses into a UnityMessage, the
 * message constructor unpacks its fields, and both end in the package constructor.
 */
package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link UnityAction} 의 {@link UnityAction#onMessage(UnityMessage)}로 전달되는 request 입니다.<br>
 */
public class CynoVioUnityRequest {
    private CynoVioUnityUri mActionUri;
    private String mRequestUri;
    private Map<String, String> mPathVariables;
    private String mTransactionId;
    private JSONObject mPayload;
    private UnityCallbackInfo mCallback;

    /**
     * Leaves mCallback null; only the UnityMessage constructor sets it.
     */
    CynoVioUnityRequest(@NonNull UnityAction action, @NonNull String transactionId, @NonNull String requestUri, JSONObject payload) {
        mTransactionId = transactionId;
        mActionUri = action.getUri();
        mRequestUri = requestUri;
        mPayload = payload;
        // Path variables are extracted once here, so getPathVariable is a plain map lookup.
        mPathVariables = mActionUri.getPathVariables(requestUri);
    }

    public CynoVioUnityRequest(@NonNull UnityAction action, @NonNull UnityMessage message) {
        this(action, message.getTransactionId(), message.getUri(), message.getPayload());
        // Can be null when the header has no usable "callback" object.
        mCallback = message.getCallback();
    }

    /**
     * A JSONException from parsing the string reaches the caller, and no request is built.
     */
    public CynoVioUnityRequest(@NonNull UnityAction action, @NonNull String jsonMessage) throws JSONException {
        this(action, new UnityMessage(jsonMessage));
    }

    public UnityCallbackInfo getCallback() {
        return mCallback;
    }

    public String getPathVariable(String key) {
        return mPathVariables.get(key);
    }

    public JSONObject getPayload() {
        return mPayload;
    }

    public String getRequestUri() {
        return mRequestUri;
    }

    public String getTransactionId() {
        return mTransactionId;
    }
}
