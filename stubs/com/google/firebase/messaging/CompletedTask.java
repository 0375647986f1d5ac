/*
 * Part of the Firebase Messaging stand-in: a Task that is complete from the start, with a result or an
 * exception (play-services' own Tasks.forResult needs play-services-basement, which is not here).
 */
package com.google.firebase.messaging;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.concurrent.Executor;

public class CompletedTask<T> extends Task<T> {
    /**
     * Listeners run on the calling thread during the add call, whereas a play-services Task with
     * no executor given delivers on the main thread.
     */
    private static final Executor IMMEDIATE = Runnable::run;
    private final T result;
    private final Exception exception;

    public CompletedTask(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @NonNull
    @Override
    public Task<T> addOnCompleteListener(@NonNull Executor executor, @NonNull final OnCompleteListener<T> listener) {
        executor.execute(() -> listener.onComplete(this));
        return this;
    }

    @NonNull
    @Override
    public Task<T> addOnCompleteListener(@NonNull OnCompleteListener<T> listener) {
        return addOnCompleteListener(IMMEDIATE, listener);
    }

    @NonNull
    @Override
    public Task<T> addOnFailureListener(@NonNull OnFailureListener listener) {
        return addOnFailureListener(IMMEDIATE, listener);
    }

    @NonNull
    @Override
    public Task<T> addOnFailureListener(@NonNull Activity activity, @NonNull OnFailureListener listener) {
        // The activity is ignored, so the listener is not removed when that activity stops, as it
        // is in play-services.
        return addOnFailureListener(IMMEDIATE, listener);
    }

    @NonNull
    @Override
    public Task<T> addOnFailureListener(@NonNull Executor executor, @NonNull OnFailureListener listener) {
        if (exception != null) {
            executor.execute(() -> listener.onFailure(exception));
        }
        return this;
    }

    @NonNull
    @Override
    public Task<T> addOnSuccessListener(@NonNull OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(IMMEDIATE, listener);
    }

    @NonNull
    @Override
    public Task<T> addOnSuccessListener(@NonNull Activity activity, @NonNull OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(IMMEDIATE, listener);
    }

    @NonNull
    @Override
    public Task<T> addOnSuccessListener(@NonNull Executor executor, @NonNull OnSuccessListener<? super T> listener) {
        if (exception == null) {
            executor.execute(() -> listener.onSuccess(result));
        }
        return this;
    }

    @Override
    public Exception getException() {
        return exception;
    }

    @Override
    public T getResult() {
        // A failed task gives its result here, which may be null, where play-services throws a
        // RuntimeExecutionException.
        return result;
    }

    @Override
    public <X extends Throwable> T getResult(@NonNull Class<X> type) {
        return result;
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public boolean isComplete() {
        return true;
    }

    @Override
    public boolean isSuccessful() {
        return exception == null;
    }
}
