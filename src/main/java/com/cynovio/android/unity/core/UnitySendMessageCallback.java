package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

/**
 * Callback to get the {@link String} usable to communicate with Unity.
 */
public class UnitySendMessageCallback implements UnityCallback {
    private final static String TAG = "UnitySendMessageCallback";
    private final static String DEFAULT_OBJECT_NAME = "UnityToastSDKPlugin";
    private String mObjectName;
    private String mMethodName;

    /**
     * Instantiates a new Unity send message callback.
     *
     * @param methodName method you want to receive with callback.
     */
    public UnitySendMessageCallback(@NonNull String methodName) {
        // Without an object name, messages are sent to the UnityToastSDKPlugin object.
        this(DEFAULT_OBJECT_NAME, methodName);
    }

    /**
     * Instantiates a new Unity send message callback.
     *
     * @param objectName object you want to receive the callback
     * @param methodName method you want to receive with callback
     */
    public UnitySendMessageCallback(@NonNull String objectName, @NonNull String methodName) {
        mObjectName = objectName;
        mMethodName = methodName;
    }

    @Override
    public void onCallback(@NonNull String message) {
        // Delivery goes through reflection. A failure is only logged at debug level, and this
        // method returns normally.
        UnityPlayerReflection.sendMessage(mObjectName, mMethodName, message);
    }
}
