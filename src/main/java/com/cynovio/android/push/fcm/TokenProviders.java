/*
 * Picks one TokenProvider per process: FirebaseMessagingTokenProvider when FirebaseMessaging has a
 * public getToken() method, otherwise LegacyTokenProvider.
 */
package com.cynovio.android.push.fcm;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Token Providers.
 */
class TokenProviders {
    private static class InstanceHolder {
        /**
         * The holder class defers this check until the first getInstance() call.
         */
        static final TokenProvider INSTANCE = createProvider();
    }

    private static TokenProvider createProvider() {
        try {
            FirebaseMessaging.class.getMethod("getToken");
            return new FirebaseMessagingTokenProvider();

        } catch (NoSuchMethodException e) {
            return new LegacyTokenProvider();
        }
    }

    static synchronized TokenProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }
}
