/*
 * A process-wide queue of callbacks. add appends under the lock. complete takes a snapshot and
 * clears the list, so each callback is answered exactly once, and callbacks added afterwards wait
 * for the next result.
 */
package amazon;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import core.PushResult;
import core.TokenCallback;
import util.MainThreadRunner;

/**
 * Token callbacks waiting for an ADM registration; the registration result answers all of them on the
 * main thread.
 */
public class PendingTokenRequests {
    private static final PendingTokenRequests INSTANCE = new PendingTokenRequests();
    private final List<TokenCallback> callbacks = new ArrayList<>();

    public static PendingTokenRequests getInstance() {
        return INSTANCE;
    }

    public synchronized void add(@NonNull TokenCallback callback) {
        callbacks.add(callback);
    }

    public void complete(@NonNull final PushResult result, final String token) {
        final List<TokenCallback> waiting;
        synchronized (this) {
            // The snapshot is taken under the lock, but the callbacks run outside it. A callback
            // that calls add therefore neither blocks nor changes the list being iterated.
            waiting = new ArrayList<>(callbacks);
            callbacks.clear();
        }
        // This is posted even when no callback is waiting, in which case the loop does nothing.
        MainThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                for (TokenCallback callback : waiting) {
                    callback.onTokenReceived(result, token);
                }
            }
        });
    }
}
