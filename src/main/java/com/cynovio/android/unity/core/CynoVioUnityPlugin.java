/*
 * Routes each JSON request from Unity to the UnityAction registered for its uri and returns that
 * action's JSON answer. The first call registers the core actions with the current Unity activity.
 * A parse failure, an unknown uri or an exception thrown by the action each becomes a failed
 * answer carrying a CommonPluginResultCode. The action runs through Dispatcher.postSync, and its
 * answer is passed back through a one-element array.
 */
package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

import org.json.JSONException;

/**
 * Entry of Unity's C# side: takes a request as JSON and returns the answer as JSON; when the
 * request's header names a callback, the answer is also sent to that Unity object.
 */
public final class CynoVioUnityPlugin {
    private static final String TAG = "CynoVioUnityPlugin";
    /**
     * Set on the first request, under the class lock, so the core actions are registered once.
     */
    private static boolean sRegistered;

    private CynoVioUnityPlugin() {
    }

    /**
     * Synchronized on the class, so concurrent requests run one after another and registration
     * cannot happen twice.
     */
    public static synchronized String request(@NonNull String jsonMessage) {
        if (!sRegistered) {
            sRegistered = true;
            CoreActionRegistrar.registerActions(UnityPlayerReflection.getCurrentActivity());
        }

        final UnityMessage message;
        try {
            message = new UnityMessage(jsonMessage);
        } catch (JSONException e) {
            // No uri or transaction id can be read from bad JSON, so this failed answer carries
            // empty strings for both.
            return answer("", "", CommonPluginResultCode.INVALID_MESSAGE, e.getMessage());
        }

        final UnityAction action = UnityActionRegistry.getAction(message.getUri());
        final String transactionId = message.getTransactionId();
        // An array because the anonymous Runnable can only write through a final reference;
        // result[0] is read after postSync returns.
        final String[] result = new String[1];
        if (action == null) {
            result[0] = answer(message.getUri(), transactionId, CommonPluginResultCode.ACTION_NOT_FOUND,
                    "No action for uri: " + message.getUri());
        } else {
            Dispatcher.postSync(new Runnable() {
                @Override
                public void run() {
                    try {
                        result[0] = action.onMessage(message);
                    } catch (IllegalStateException e) {
                        result[0] = answer(message.getUri(), transactionId, CommonPluginResultCode.INVALID_MESSAGE, e.getMessage());
                    } catch (RuntimeException e) {
                        UnityLog.e(TAG, "Action failed: " + message.getUri(), e);
                        result[0] = answer(message.getUri(), transactionId, CommonPluginResultCode.ACTION_FAILED, e.toString());
                    }
                }
            });
        }

        UnityCallbackInfo callback = message.getCallback();
        // A null answer skips the callback and is still returned; otherwise a new
        // UnitySendMessageCallback is made from the header's object and method names.
        if (callback != null && result[0] != null) {
            new UnitySendMessageCallback(callback.getObjectName(), callback.getMethodName()).onCallback(result[0]);
        }
        return result[0];
    }

    private static String answer(String uri, String transactionId, CommonPluginResultCode code, String resultMessage) {
        return NativeMessage.newBuilder(uri, transactionId)
                .setSuccess(false)
                .setResultCode(code.getCode())
                .setResultMessage(resultMessage)
                .build()
                .toString();
    }
}
