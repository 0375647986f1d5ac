/*
 * Supplies the FCM push type to the core push layer and fetches device tokens for it. A token
 * request goes to whichever provider TokenProviders picked, whose completion runs on a single
 * background thread. The result is then handed to MainThreadRunner, where the provider's
 * TokenResult is turned into a PushResult and token for the core TokenCallback. Construction also
 * initializes analytics and registers this module.
 */
package com.cynovio.android.push.fcm;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.push.analytics.AnalyticsManager;

import logging.Logger;
import core.PushService;
import core.PushResult;
import core.TokenCallback;

import setup.PushSetup;

import util.MainThreadRunner;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Firebase service class for receive push message.
 */
public class FirebasePushService extends PushService {
    private static final String TAG = FirebasePushService.class.getSimpleName();
    /**
     * Static, so every instance shares one background thread for token completions.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Constructor.
     *
     * @param context the context
     */
    public FirebasePushService(@NonNull Context context) {
        super(context);

        AnalyticsManager.initialize(context);
        PushSetup.registerModule(context, "push-fcm");
    }

    @Override
    public String getPushType() {
        return "FCM";
    }

    @Override
    public void requestToken(@NonNull final Context context, @NonNull final TokenCallback callback) {
        TokenProviders.getInstance().requestToken(EXECUTOR, new TokenProvider.TokenCallback() {
            @Override
            public void onResult(@NonNull final TokenProvider.TokenResult result) {
                MainThreadRunner.run(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccessful()) {
                            String token = result.getToken();
                            PushResult pushResult = token != null ? PushResult.success() :
                                    new PushResult(PushResult.TOKEN_FAILED, "Fail to get a token (token is null)");
                            callback.onTokenReceived(pushResult, token);

                        } else {
                            Throwable exception = result.getException();

                            // Example: an exception whose message is "timeout" gives "Fail to get
                            // a token caused by timeout"; with no exception, as when a successful
                            // task returned no token, only the bare prefix is used and null is
                            // passed as the cause.
                            String message = "Fail to get a token";
                            if (exception != null) {
                                message += String.format(" caused by %s", exception.getMessage());
                            }

                            Logger.error(TAG, message, exception);
                            // This branch always hands the callback a null token along with a
                            // TOKEN_FAILED result.
                            callback.onTokenReceived(new PushResult(PushResult.TOKEN_FAILED, message, exception), null);
                        }
                    }
                });
            }
        });
    }
}
