package com.cynovio.android.unity.core;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * This class controls threads.
 */
public class Dispatcher {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private Dispatcher() {
    }

    /**
     * Check main thread.
     *
     * @return boolean return true on main thread.
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper().isCurrentThread();
    }

    /**
     * Execute a task on the main thread and wait for it to finish.
     * <p>
     * If not on the main thread, blocks the caller until the task has run.
     *
     * @param runnable runnable
     */
    public static void postSync(final Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
            return;
        }

        final CountDownLatch latch = new CountDownLatch(1);
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                latch.countDown();
            }
        });

        try {
            // An interrupt ends the wait early, so the caller may return before the task has run;
            // it still runs later on the main thread. The interrupt flag is restored for the caller.
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
