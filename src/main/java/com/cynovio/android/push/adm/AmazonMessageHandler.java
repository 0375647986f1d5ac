/*
 * JobService-based ADM entry point; each callback that carries data forwards to the static methods
 * of AmazonMessageLegacyHandler, so both delivery paths share one parsing and token-completion
 * logic.
 */
package com.cynovio.android.push.adm;

import android.content.Context;
import android.content.Intent;

import com.amazon.device.messaging.ADMMessageHandlerJobBase;

import logging.Logger;

/**
 * Handles messages received from Amazon Device Messaging (ADM) via JobService.
 */
public class AmazonMessageHandler extends ADMMessageHandlerJobBase {
    @Override
    protected void onMessage(Context context, Intent intent) {
        AmazonMessageLegacyHandler.handleMessage(context, intent);
    }

    @Override
    protected void onRegistrationError(Context context, String error) {
        // A registration failure is passed on with a null token, and the waiting token requests
        // then receive a failed result.
        AmazonMessageLegacyHandler.handleRegistration(null, error);
    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        AmazonMessageLegacyHandler.handleRegistration(registrationId, null);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Logger.debug("AmazonMessageHandler", "ADM unregistered " + registrationId);
    }
}
