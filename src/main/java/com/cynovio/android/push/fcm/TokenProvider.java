package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import java.util.concurrent.Executor;

/**
 * Provides FCM token.
 */

interface TokenProvider {
    /**
     * Request token.
     *
     * @param executor executor
     * @param callback callback
     */
    void requestToken(@NonNull Executor executor, @NonNull TokenCallback callback);

    /**
     * Callback for receiving token.
     */
    interface TokenCallback {
        /**
         * Called when the request has result.
         *
         * @param result the token result
         */
        void onResult(@NonNull TokenResult result);
    }

    /**
     * The request result.
     */
    class TokenResult {
        /**
         * A result holds a token, an exception, or neither. The legacy provider yields neither
         * when a successful task has a null result.
         */
        private final String token;
        private final Exception exception;

        TokenResult(String token, Exception exception) {
            this.token = token;
            this.exception = exception;
        }

        /**
         * Gets exception. The exception is set when an exception occurs during token fetching.
         *
         * @return exception
         */
        public Exception getException() {
            return exception;
        }

        /**
         * Gets token.
         *
         * @return token
         */
        public String getToken() {
            return token;
        }

        /**
         * Gets whether the request is successful.
         *
         * @return {@code true} if the request is successful; otherwise {@code false}
         */
        public boolean isSuccessful() {
            // A null token with no exception still counts as a failure, so callers must not read
            // success from the missing exception alone.
            return token != null && exception == null;
        }
    }
}
