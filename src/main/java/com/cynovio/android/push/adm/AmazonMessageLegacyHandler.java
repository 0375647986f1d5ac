/*
 * Service-based ADM handler that also hosts the static logic it shares with the JobService
 * handler. Incoming messages become string maps that are parsed and dispatched, and registration
 * outcomes complete the waiting token requests. Unregistration is only logged.
 */
package com.cynovio.android.push.adm;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.amazon.device.messaging.ADMMessageHandlerBase;

import java.util.HashMap;
import java.util.Map;

import amazon.PendingTokenRequests;
import logging.Logger;
import core.PushMessageDispatcher;
import core.PushResult;
import parser.RemoteMessageParser;

/**
 * Handles messages received from Amazon Device Messaging (ADM) via {@link AmazonMessageReceiver}.
 */
public class AmazonMessageLegacyHandler extends ADMMessageHandlerBase {

    public AmazonMessageLegacyHandler() {
        super(AmazonMessageLegacyHandler.class.getName());
    }

    @Override
    protected void onMessage(Intent intent) {
        handleMessage(this, intent);
    }

    @Override
    protected void onRegistrationError(String error) {
        handleRegistration(null, error);
    }

    @Override
    protected void onRegistered(String registrationId) {
        handleRegistration(registrationId, null);
    }

    @Override
    protected void onUnregistered(String registrationId) {
        Logger.debug("AmazonMessageHandler", "ADM unregistered " + registrationId);
    }

    /** The message's string extras are its data: parsed, then dispatched like an FCM message. */
    static void handleMessage(Context context, Intent intent) {
        Map<String, String> data = new HashMap<>();
        Bundle extras = intent.getExtras();
        // When there are no extras, the loop runs over the still-empty map's key set, so no key is
        // visited and an empty map is dispatched.
        for (String key : extras != null ? extras.keySet() : data.keySet()) {
            // Only String-valued extras are copied; values of other types are dropped.
            if (extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
        PushMessageDispatcher.dispatch(context, new RemoteMessageParser("ADM", data).parse(context), null);
    }

    /** Answers the token requests that wait for this registration. */
    static void handleRegistration(String registrationId, String error) {
        // A null error means success; otherwise the result is TOKEN_FAILED with the message "Fail
        // to get a token caused by <error>". On that failure path both handlers pass a null
        // registrationId.
        PendingTokenRequests.getInstance().complete(error == null ? PushResult.success()
                : new PushResult(PushResult.TOKEN_FAILED, "Fail to get a token caused by " + error), registrationId);
    }

}
