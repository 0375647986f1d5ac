/*
 * Creates the executor lazily on the first call. synchronized ensures that racing first calls
 * still create only one executor, which every caller then shares.
 */
package async;

import java.util.concurrent.ExecutorService;

import concurrent.ExecutorFactory;

/**
 * The shared background executor of the cloud layer.
 */
public final class SharedExecutor {
    private static ExecutorService executor;

    private SharedExecutor() {
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = new ExecutorFactory("cloud-worker").create();
        }
        return executor;
    }
}
