/*
 * Stand-in for Firebase Messaging's FirebaseMessaging (firebase-messaging is not served here): it hands
 * out one registration token per process, made on first request.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private String token;

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<String> getToken() {
        if (token == null) {
            // The token is random and kept only in memory, never fetched from Firebase.
            token = UUID.randomUUID().toString().replace("-", "");
        }
        return new CompletedTask<>(token, null);
    }
}
