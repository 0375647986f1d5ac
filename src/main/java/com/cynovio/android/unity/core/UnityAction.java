package com.cynovio.android.unity.core;

import android.app.Activity;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

/**
 * Abstract action to implement in each product type.
 */
public abstract class UnityAction {
    private static final String TAG = "UnityAction";
    /**
     * Holds the id of the latest message only, because each onMessage call overwrites it.
     */
    private String mTransactionId;

    /**
     * Action method implemented by each product type.
     *
     * @param request {@link CynoVioUnityRequest}
     * @return {@link NativeMessage} consisting of output.
     * @see CynoVioUnityRequest
     * @see NativeMessage.Builder
     */
    protected abstract @NonNull NativeMessage action(@NonNull CynoVioUnityRequest request);

    /**
     * Get transaction ID.
     *
     * @return transaction ID
     */
    public String getTransactionId() {
        return mTransactionId;
    }

    /**
     * Get unity activity.
     *
     * @return {@link Activity}
     */
    protected Activity getUnityActivity() {
        return UnityPlayerReflection.getCurrentActivity();
    }

    /**
     * Implement {@link CynoVioUnityUri} about action.<br>
     *
     * @return {@link CynoVioUnityUri}
     */
    protected abstract CynoVioUnityUri getUri();

    /**
     * Entry point for a routed message. It checks the transaction id, builds the request, and
     * returns the action's result as a JSON string.
     */
    String onMessage(UnityMessage message) {
        String transactionId = message.getTransactionId();

        // A missing transactionId key is caught here too, since it reads as an empty string.
        if (TextUtils.isEmpty(transactionId)) {
            throw new IllegalStateException("Required field does not exist. (empty transactionId).");
        }

        mTransactionId = transactionId;

        CynoVioUnityRequest request = new CynoVioUnityRequest(this, message);
        NativeMessage nativeMessage = action(request);
        // The result can be null if serializing the message fails.
        return nativeMessage.toString();
    }
}
