/*
 * Fixes an action's uri at construction, parsing it once into a CynoVioUnityUri that getUri
 * returns for every request.
 */
package com.cynovio.android.unity.core;

import com.cynovio.android.unity.core.uri.CynoVioUnityUri;

/**
 * A {@link UnityAction} for the one uri given at construction.
 */
public abstract class UriUnityAction extends UnityAction {
    private final CynoVioUnityUri mUri;

    protected UriUnityAction(String uri) {
        mUri = new CynoVioUnityUri(uri);
    }

    @Override
    protected CynoVioUnityUri getUri() {
        return mUri;
    }
}
