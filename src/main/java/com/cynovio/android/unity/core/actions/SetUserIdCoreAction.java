/*
 * Passes Unity's userId to NhnCloudInit.setUserId, then answers success; a request with no payload
 * also passes null.
 */
package com.cynovio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UriUnityAction;

import core.NhnCloudInit;

/**
 * Unity action "cynovio://core/setUserId".
 */
public class SetUserIdCoreAction extends UriUnityAction {
    public SetUserIdCoreAction() {
        super("cynovio://core/setUserId");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // A payload without "userId" clears the user id.
        NhnCloudInit.setUserId(request.getPayload() != null
                ? request.getPayload().optString("userId", null) : null);
        return NativeMessage.newBuilder(request).build();
    }
}
