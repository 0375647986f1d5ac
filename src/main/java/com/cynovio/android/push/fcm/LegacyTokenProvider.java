/*
 * Fetches the FCM token through the FirebaseInstanceId API, calling getInstance(),
 * getInstanceId(), Task.addOnCompleteListener and InstanceIdResult.getToken() by reflection. Each
 * path shown ends by passing a TokenResult to the callback: either a token, or a null token with
 * any exception that stopped it.
 */
package com.cynovio.android.push.fcm;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import util.ReflectionUtils;

import java.lang.reflect.Method;
import java.util.concurrent.Executor;

/**
 * Legacy {@link TokenProvider} based on {@link FirebaseInstanceId}, called through reflection.
 */
class LegacyTokenProvider implements TokenProvider {
    @Override
    public void requestToken(@NonNull final Executor executor, @NonNull final TokenCallback callback) {
        try {
            Class<?> firebaseInstanceIdClass = FirebaseInstanceId.class;
            Method getInstance = firebaseInstanceIdClass.getMethod("getInstance");
            // Invoked with a null receiver because getInstance is static.
            Object firebaseInstanceId = getInstance.invoke(null);

            Method getInstanceId = firebaseInstanceIdClass.getMethod("getInstanceId");
            Object task = getInstanceId.invoke(firebaseInstanceId);

            Method addOnCompleteListener = ReflectionUtils.getMethod(
                    Task.class, "addOnCompleteListener",
                    Executor.class, OnCompleteListener.class);
            // The listener runs on the given executor, the same executor the failure path below
            // uses.
            ReflectionUtils.invoke(task, addOnCompleteListener, executor, new OnCompleteListener() {
                        @Override
                        public void onComplete(@NonNull Task task) {
                            String token = null;
                            if (task.isSuccessful()) {
                                // A successful task with a null result leaves both token and
                                // exception null, which TokenResult treats as unsuccessful.
                                Object result = task.getResult();
                                if (result != null) {
                                    try {
                                        Method getToken = InstanceIdResult.class.getMethod("getToken");
                                        token = (String) getToken.invoke(result);

                                    } catch (Exception e) {
                                        // Returns early so the callback is not called a second
                                        // time with the task's own exception.
                                        callback.onResult(new TokenResult(null, e));
                                        return;
                                    }
                                }
                            }

                            callback.onResult(new TokenResult(token, task.getException()));
                        }
                    }
            );

        } catch (final Exception e) {
            // A reflection failure while starting the request, such as a missing method, is still
            // reported through the executor, so the callback runs where it would in the normal
            // path.
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(new TokenResult(null, e));
                }
            });
        }
    }
}
