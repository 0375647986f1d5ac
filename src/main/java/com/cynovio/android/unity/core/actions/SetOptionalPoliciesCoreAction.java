package com.cynovio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import core.NhnCloudInit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Unity action "cynovio://core/setOptionalPolicies".
 */
public class SetOptionalPoliciesCoreAction extends UnityAction {
    private static final CynoVioUnityUri URI = new CynoVioUnityUri("cynovio://core/setOptionalPolicies");

    @Override
    protected CynoVioUnityUri getUri() {
        return URI;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        List<String> policies = new ArrayList<>();
        JSONArray array = request.getPayload() != null ? request.getPayload().optJSONArray("policies") : null;
        for (int i = 0; array != null && i < array.length(); i++) {
            policies.add(array.optString(i));
        }
        NhnCloudInit.setOptionalPolicies(policies);
        return NativeMessage.newBuilder(request).build();
    }
}
