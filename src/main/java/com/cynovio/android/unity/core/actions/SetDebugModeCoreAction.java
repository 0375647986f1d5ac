package com.cynovio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.JsonUtils;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import core.NhnCloudInit;

/**
 * Unity action "cynovio://core/setDebugMode".
 */
public class SetDebugModeCoreAction extends UnityAction {
    private static final CynoVioUnityUri URI = new CynoVioUnityUri("cynovio://core/setDebugMode");

    @Override
    protected CynoVioUnityUri getUri() {
        return URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        NhnCloudInit.setDebugMode(request.getPayload() != null
                && JsonUtils.getBoolean(request.getPayload(), "debugMode", false));
        return NativeMessage.newBuilder(request).build();
    }
}
