/*
 * ADM-backed push service. Construction checks that ADM is available and its manifest is set up,
 * then starts registration if there is no current registration id. Token requests are answered at
 * once from the current id, or queued until registration completes through
 * AmazonMessageLegacyHandler.handleRegistration.
 */
package com.cynovio.android.push.adm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.amazon.device.messaging.ADM;
import com.amazon.device.messaging.development.ADMManifest;
import com.cynovio.android.push.analytics.AnalyticsManager;

import core.PushService;
import core.PushResult;
import core.TokenCallback;

import amazon.AmazonAvailability;
import amazon.PendingTokenRequests;

import setup.PushSetup;

/**
 * PushService supporting Amazon Device Messaging (ADM).
 */
public class AmazonPushService extends PushService {

    @NonNull
    private final ADM adm;

    public AmazonPushService(@NonNull Context context) throws IllegalAccessException {
        super(context);

        // Analytics setup and module registration run before the availability checks, so they take
        // effect even when construction then throws.
        AnalyticsManager.initialize(context);
        PushSetup.registerModule(context, "push-adm");

        if (!AmazonAvailability.ADM_AVAILABLE) {
            throw new IllegalAccessException("ADM is unavailable.");
        }

        try {
            ADMManifest.checkManifestAuthoredProperly(context);
        } catch (Exception e) {
            // Any manifest-check failure is rethrown as an IllegalAccessException that keeps only
            // its message.
            throw new IllegalAccessException(e.getMessage());
        }

        adm = new ADM(context);
        if (adm.getRegistrationId() == null) {
            adm.startRegister();
        }
    }

    @NonNull
    @Override
    public String getPushType() {
        return "ADM";
    }

    @Override
    public void requestToken(@NonNull Context context, @NonNull TokenCallback callback) {
        String registrationId = adm.getRegistrationId();
        if (registrationId != null) {
            callback.onTokenReceived(PushResult.success(), registrationId);
        } else {
            // The callback is queued before registration starts, so it is waiting when the
            // registration result arrives.
            PendingTokenRequests.getInstance().add(callback);
            adm.startRegister();
        }
    }

}
