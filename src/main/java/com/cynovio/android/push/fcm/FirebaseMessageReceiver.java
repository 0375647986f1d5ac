/*
 * Receives Firebase Cloud Messaging callbacks for the app. Each incoming message is parsed and
 * handed to the shared dispatcher together with its sender, and each token refresh starts a
 * registration with the push server. Token refresh depends on an app key and service zone already
 * saved in PushSettings by an earlier initialization. When no PushClient for that key is in
 * memory, one is rebuilt from the saved settings. After registration finishes, an analytics event
 * records the result, the returned token info and the previously saved token.
 */
package com.cynovio.android.push.fcm;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import collector.PushServiceZone;
import common.CoreOptions;
import constants.LogConstants;
import logging.Logger;
import core.PushClient;
import core.PushConfig;
import core.PushMessageDispatcher;
import core.PushResult;
import core.TokenInfo;
import core.TokenRegisterCallback;
import logging.AnalyticsLogger;
import parser.RemoteMessageParser;
import settings.PushSettings;
import task.TokenRegisterTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Firebase Push Message Receiver
 */
public class FirebaseMessageReceiver extends FirebaseMessagingService {
    private static final String TAG = FirebaseMessageReceiver.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // The message is parsed with this service as context, and getFrom() passes the sender so
        // the dispatcher sees where the message came from.
        PushMessageDispatcher.dispatch(this, new RemoteMessageParser(message).parse(this), message.getFrom());
    }

    @Override
    public void onNewToken(final String newToken) {
        final PushSettings pushSettings = PushSettings.getInstance(this);
        String appKey = pushSettings.getAppKey();
        PushServiceZone serviceZone = pushSettings.getServiceZone();

        // Without a saved app key and service zone, a client cannot be built. The new token is
        // then dropped here and not registered.
        if (TextUtils.isEmpty(appKey) || serviceZone == null) {
            Logger.debug(TAG, "It's the first time that you get a token. " +
                    "Or You must initialize the ToastPush by calling ToastPush.initialize(...).");
            return;
        }

        PushClient client = PushClient.getInstance(appKey);
        // No client exists for this app key in the current process. One is rebuilt from the saved
        // user ID, device ID and service zone, using default options.
        if (client == null) {
            String userId = pushSettings.getUserId();
            String deviceId = pushSettings.getDeviceId();

            client = PushClient.newInstance("FCM", new PushConfig.Builder(this, appKey)
                    .setServiceZone(serviceZone)
                    .setUserId(userId)
                    .setDeviceId(deviceId).build());
            client.setOptions(CoreOptions.getDefault());
        }

        // Read before the task runs, so the oldToken property logged below holds the token saved
        // before this refresh.
        final String oldToken = pushSettings.getSavedToken(this, "FCM");
        new TokenRegisterTask(this, client, null, new TokenRegisterCallback() {
            @Override
            public void onComplete(@NonNull PushResult pushResult, TokenInfo tokenInfo) {
                Map<String, Object> eventProperties = new HashMap<>();
                eventProperties.put("oldToken", oldToken);

                // Logged whether registration succeeded or failed; the success flag comes from
                // pushResult, and token and user ID fall back to null when no TokenInfo was
                // returned.
                AnalyticsLogger.log(FirebaseMessageReceiver.this,
                        LogConstants.TABLE_NAME, "REGISTER", "Update FCM token : " + pushResult.getMessage(), "FCM",
                        tokenInfo != null ? tokenInfo.getToken() : null,
                        tokenInfo != null ? tokenInfo.getUserId() : null,
                        eventProperties,
                        pushResult.isSuccess());
            }
        }).execute();
    }
}
