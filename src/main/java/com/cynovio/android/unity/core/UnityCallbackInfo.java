/*
 * Holds the Unity object and method names that a reply should be sent to, read from a JSON
 * callback object.
 */
package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link UnitySendMessageCallback}를 만드는데 필요한 정보를 가지고 있는 클래스입니다.
 */
public class UnityCallbackInfo {
    private String mObjectName;
    private String mMethodName;

    private UnityCallbackInfo(@NonNull String objectName, @NonNull String methodName) {
        mObjectName = objectName;
        mMethodName = methodName;
    }

    /**
     * Returns null for null input, or when "objectName" or "methodName" is missing and getString
     * throws. Callers must treat null as meaning no callback.
     */
    public static UnityCallbackInfo of(JSONObject callbackInfo) {
        if (callbackInfo == null) {
            return null;
        }
        try {
            String objectName = callbackInfo.getString("objectName");
            String methodName = callbackInfo.getString("methodName");
            return new UnityCallbackInfo(objectName, methodName);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getMethodName() {
        return mMethodName;
    }

    public String getObjectName() {
        return mObjectName;
    }
}
