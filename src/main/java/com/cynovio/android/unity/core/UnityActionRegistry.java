package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class saves the record of the {@link UnityAction} that calls the unity methods. <br>
 * {@link UnityAction} that have a unique uri that can identify the service are stored for immediate reference.
 */
public class UnityActionRegistry {
    private static final Map<String, UnityAction> sNonVariableActionTable = new HashMap<>();
    private static final List<UnityAction> sActionWithPathVariableList = new ArrayList<>();

    /**
     * Exact uri matches win. Otherwise templated actions are tried in registration order and the
     * first match is returned; null if nothing matches.
     */
    static UnityAction getAction(@NonNull String uriString) {
        UnityAction unityAction = sNonVariableActionTable.get(uriString);
        if (unityAction != null) {
            return unityAction;
        }

        for (UnityAction action : sActionWithPathVariableList) {
            if (action.getUri().isMatch(uriString)) {
                return action;
            }
        }
        return null;
    }

    public static void registerAction(@NonNull UnityAction action) {
        CynoVioUnityUri actionUri = action.getUri();
        if (actionUri.getVariablesCount() <= 0) {
            // Registering another action with the same uri replaces the earlier one here.
            // Templated actions are all kept, and the earliest matching one wins.
            sNonVariableActionTable.put(actionUri.toUriString(), action);
        } else {
            sActionWithPathVariableList.add(action);
        }
    }
}
