/*
 * Answers Unity's getUserId request with the user id NhnCloudInit holds, using a builder tied to
 * the request.
 */
package com.cynovio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UriUnityAction;

import core.NhnCloudInit;

/**
 * Unity action "cynovio://core/getUserId".
 */
public class GetUserIdCoreAction extends UriUnityAction {
    public GetUserIdCoreAction() {
        super("cynovio://core/getUserId");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        NativeMessage.Builder builder = NativeMessage.newBuilder(request);
        String userId = NhnCloudInit.getUserId();
        // With no user id set, the answer has no userId key at all rather than a null value.
        if (userId != null) {
            builder.put("userId", userId);
        }
        return builder.build();
    }
}
