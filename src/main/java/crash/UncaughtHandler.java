/*
 * Hook that reports uncaught exceptions to a registered callback.
 */
package crash;

import androidx.annotation.NonNull;

public interface UncaughtHandler {

    void register(@NonNull Callback callback);

    interface Callback {

        void onException(@NonNull Throwable throwable);

    }
}
