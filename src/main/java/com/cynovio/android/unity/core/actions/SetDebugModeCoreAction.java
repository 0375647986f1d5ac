/*
 * Sets NhnCloudInit's debug flag from the debugMode field of Unity's payload, then answers with a
 * plain success message.
 */
package com.cynovio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.JsonUtils;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UriUnityAction;

import core.NhnCloudInit;

/**
 * Unity action "cynovio://core/setDebugMode".
 */
public class SetDebugModeCoreAction extends UriUnityAction {
    public SetDebugModeCoreAction() {
        super("cynovio://core/setDebugMode");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // A missing payload turns debug mode off, and the false given to getBoolean is its
        // fallback when the key gives no value.
        NhnCloudInit.setDebugMode(request.getPayload() != null
                && JsonUtils.getBoolean(request.getPayload(), "debugMode", false));
        return NativeMessage.newBuilder(request).build();
    }
}
