/*
 * Copies the strings of the payload's policies array into a list, hands it to
 * NhnCloudInit.setOptionalPolicies, and answers success.
 */
package com.cynovio.android.unity.core.actions;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UriUnityAction;

import core.NhnCloudInit;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Unity action "cynovio://core/setOptionalPolicies".
 */
public class SetOptionalPoliciesCoreAction extends UriUnityAction {
    public SetOptionalPoliciesCoreAction() {
        super("cynovio://core/setOptionalPolicies");
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        List<String> policies = new ArrayList<>();
        JSONArray array = request.getPayload() != null ? request.getPayload().optJSONArray("policies") : null;
        // A missing payload or array leaves the list empty, and setOptionalPolicies is still
        // called with that empty list.
        for (int i = 0; array != null && i < array.length(); i++) {
            // optString turns numbers and booleans into their text, so 3 becomes "3".
            policies.add(array.optString(i));
        }
        NhnCloudInit.setOptionalPolicies(policies);
        return NativeMessage.newBuilder(request).build();
    }
}
