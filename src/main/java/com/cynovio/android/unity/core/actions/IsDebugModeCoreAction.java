package com.cynovio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import core.NhnCloudInit;

/**
 * Unity action "cynovio://core/isDebugMode".
 */
public class IsDebugModeCoreAction extends UnityAction {
    private static final CynoVioUnityUri URI = new CynoVioUnityUri("cynovio://core/isDebugMode");

    @Override
    protected CynoVioUnityUri getUri() {
        return URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        return NativeMessage.newBuilder(request)
                .put("debugMode", NhnCloudInit.isDebugMode())
                .build();
    }
}
