/*
 * Answers Unity's isDebugMode request with NhnCloudInit's debug flag under the key debugMode, read
 * fresh on each request.
 */
package com.cynovio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UriUnityAction;

import core.NhnCloudInit;

/**
 * Unity action "cynovio://core/isDebugMode".
 */
public class IsDebugModeCoreAction extends UriUnityAction {
    public IsDebugModeCoreAction() {
        super("cynovio://core/isDebugMode");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // No payload is read, so any request to this uri gets the flag.
        return NativeMessage.newBuilder(request)
                .put("debugMode", NhnCloudInit.isDebugMode())
                .build();
    }
}
