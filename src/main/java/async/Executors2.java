package async;

import java.util.concurrent.ExecutorService;

import concurrent.ExecutorFactory;

/**
 * The shared background executor of the cloud layer.
 */
public final class Executors2 {
    private static ExecutorService executor;

    private Executors2() {
    }

    public static synchronized ExecutorService getExecutor() {
        if (executor == null) {
            executor = new ExecutorFactory("cloud-worker").create();
        }
        return executor;
    }
}
