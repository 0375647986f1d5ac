/*
 * Fetches the FCM registration token through FirebaseMessaging.getToken() and reports it as a
 * TokenResult to the callback, with the completion listener running on the given executor.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.concurrent.Executor;

/**
 * FirebaseMessaging.getToken() {@link TokenProvider}.
 */
class FirebaseMessagingTokenProvider implements TokenProvider {
    @NonNull
    private final FirebaseMessaging firebaseMessaging;

    FirebaseMessagingTokenProvider() {
        // Uses the default FirebaseMessaging instance; the other constructor lets a specific
        // instance be supplied.
        this(FirebaseMessaging.getInstance());
    }

    FirebaseMessagingTokenProvider(@NonNull FirebaseMessaging firebaseMessaging) {
        this.firebaseMessaging = firebaseMessaging;
    }

    @Override
    public void requestToken(@NonNull Executor executor, @NonNull final TokenCallback callback) {
        Task<String> task = firebaseMessaging.getToken();
        task.addOnCompleteListener(executor, new OnCompleteListener<String>() {
            @Override
            public void onComplete(@NonNull Task<String> task) {
                // getResult() is read only on success; on failure the token stays null and the
                // task's exception is carried in the result, so isSuccessful() reports false.
                String token = task.isSuccessful() ? task.getResult() : null;
                callback.onResult(new TokenResult(token, task.getException()));
            }
        });
    }
}
