/*
 * Initializes the cloud core when Unity asks, using the activity given at construction or, when
 * that is null, the current Unity activity.
 */
package com.cynovio.android.unity.core.actions;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UriUnityAction;

import core.NhnCloudInit;

/**
 * Unity action "cynovio://core/initialize": starts the cloud core with the Unity activity.
 */
public class InitializeCoreAction extends UriUnityAction {
    private final Activity mActivity;

    public InitializeCoreAction(Activity activity) {
        super("cynovio://core/initialize");
        mActivity = activity;
    }

    @NonNull
    @Override
    protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
        // A null constructor argument is allowed; the Unity activity is then looked up at request
        // time.
        Activity activity = mActivity != null ? mActivity : getUnityActivity();
        // With no activity from either source, the answer is a failure with INITIALIZE_ERROR and
        // NhnCloudInit.init is not called.
        if (activity == null) {
            return NativeMessage.newBuilder(request)
                    .setSuccess(false)
                    .setResultCode(NativeMessage.INITIALIZE_ERROR)
                    .setResultMessage("No Unity activity.")
                    .build();
        }
        NhnCloudInit.init(activity);
        return NativeMessage.newBuilder(request).build();
    }
}
