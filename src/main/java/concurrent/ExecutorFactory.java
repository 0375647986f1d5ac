/*
 * Gives each create call its own new pool, which makes threads on demand, reuses idle ones and has
 * no upper limit.
 */
package concurrent;

import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Makes a cached pool of daemon threads named after the given name.
 */
public class ExecutorFactory {
    private final String name;

    public ExecutorFactory(String name) {
        this.name = name;
    }

    public ExecutorService create() {
        // Daemon threads do not keep the process alive. With the name "push", threads are named
        // push-0, push-1 and so on.
        return Executors.newCachedThreadPool(new ThreadFactoryBuilder()
                .setNameFormat(name + "-%d")
                .setDaemon(true)
                .build());
    }
}
