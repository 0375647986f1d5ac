/*
 * Compares the current thread's looper with the main looper: on the main thread the task finishes
 * before run returns, otherwise it is posted and runs later.
 */
package util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread: at once when already there, otherwise posted to it.
 */
public final class MainThreadRunner {
    private MainThreadRunner() {
    }

    public static void run(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
