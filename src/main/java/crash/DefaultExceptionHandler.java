/*
 * Installs itself as the process-wide default uncaught exception handler. It reports each
 * exception to a callback, then passes it on to the handler that was installed before it.
 */
package crash;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger;

class DefaultExceptionHandler implements UncaughtHandler, Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler defaultHandler;

    private Callback callback;

    @NonNull
    private final AtomicBoolean handling = new AtomicBoolean(false);

    @Override
    public void register(@NonNull Callback callback) {
        // The previous handler is read before this one is installed; reversing the order would
        // store this object itself and make forwarding call back into it.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        this.callback = callback;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable t) {
        Logger.d("UncaughtExceptionHandler", "uncaughtException: {" + "\n"
                + "Thread: " + thread + "\n"
                + "Throwable: " + t + "\n"
                + "StackTrace: " + Log.getStackTraceString(t) + "\n"
                + "}"
        );

        // An exception raised while one is already being handled skips the callback but is still
        // passed on.
        if (handling.getAndSet(true)) {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, t);
            }
            return;
        }

        // Only Exception is caught, so an Error thrown by the callback skips the log line; the
        // finally block still forwards the throwable and clears the flag.
        try {
            if (callback != null) {
                callback.onException(t);
            }
        } catch (Exception e) {
            Logger.e("UncaughtExceptionHandler", "An error occurred in the uncaught exception handler.", e);
        } finally {
            if (defaultHandler != null) {
                defaultHandler.uncaughtException(thread, t);
            }

            handling.set(false);
        }
    }
}
