package com.cynovio.android.logger.storage;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.logger.LogBatch;
import com.pridalio.android.logger.LegacyStorageMigrator;

import logstorage.LogStorage;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Manages file log storages per project on a single worker thread.
 */
public final class LogStorageManager {
    /**
     * Holder class: the instance is created on first getInstance call, and the class
     * initialization guarantees this happens once across threads.
     */
    private static class InstanceHolder {
        private static final LogStorageManager instance = new LogStorageManager();
    }

    @NonNull private final Map<String, LogStorage> storages;
    @NonNull private final ExecutorService executor;

    /**
     * Constructs LogStorageManager instance.
     */
    private LogStorageManager() {
        storages = new ConcurrentHashMap<>();
        // A single worker runs every storage task in submission order, so FileLogStorage instances
        // are only touched by one thread.
        executor = Executors.newSingleThreadExecutor();
    }

    /**
     * Returns LogStorageManager instance.
     *
     * @return LogStorageManager instance.
     */
    @NonNull
    public static LogStorageManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Returns storage by project name.
     *
     * @param context Context instance.
     * @param projectName Project name.
     * @return Storage corresponding to project name.
     */
    @NonNull
    private synchronized LogStorage getStorage(@NonNull Context context, @NonNull String projectName) {
        // ConcurrentHashMap holds no null values, so storage is null only when the project has no
        // entry.
        LogStorage storage = storages.containsKey(projectName) ? storages.get(projectName) : null;

        if (storage == null) {
            // Runs before the storage is built, so the directory scan in FileLogStorage sees
            // migrated files; happens once per project name per process.
            LegacyStorageMigrator.migrate(context, projectName);

            storage = new FileLogStorage(buildStoragePath(context, projectName));
            storages.put(projectName, storage);
        }

        return storage;
    }

    /**
     * Returns storage path by project name.
     *
     * @param context Context instance.
     * @param projectName Project name.
     * @return Storage path corresponding to project name.
     */
    @NonNull
    private static String buildStoragePath(@NonNull Context context, @NonNull String projectName) {
        // For files dir "/files" and project "app" this gives "/files/cynovio/logger/app".
        return String.format("%1$s/cynovio/logger/%2$s", context.getFilesDir().getAbsolutePath(), projectName);
    }

    /**
     * Delete a log from file storage
     *
     * @param context Context instance.
     * @param projectName Project name.
     * @param batch batch of log events.
     * @return true if log file was deleted, false otherwise.
     * @throws LogStorageException exception
     * @throws InterruptedException exception
     */
    public boolean delete(@NonNull final Context context,
                          @NonNull final String projectName,
                          @NonNull final LogBatch batch) throws InterruptedException, LogStorageException {
        Future<Boolean> future = executor.submit(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LogStorage storage = getStorage(context, projectName);

                return storage.remove(batch);
            }
        });

        try {
            // Blocks the caller until the worker finishes. A call from inside a worker task would
            // wait on a task queued behind it and never return.
            return future.get();
        } catch (ExecutionException e) {
            // Any exception thrown by the task reaches the caller wrapped as LogStorageException.
            throw new LogStorageException(e);
        }
    }

    /**
     * Save a log into file storage
     *
     * @param context Context instance.
     * @param projectName Project name.
     * @param batch batch of log events.
     * @throws LogStorageException exception
     * @throws InterruptedException exception
     */
    public void save(@NonNull final Context context,
                     @NonNull final String projectName,
                     @NonNull final LogBatch batch) throws InterruptedException, LogStorageException {
        Future<Void> future = executor.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                LogStorage storage = getStorage(context, projectName);
                storage.append(batch);

                return null;
            }
        });

        try {
            future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }

    /**
     * Load the next log from file storage
     *
     * @param context Context instance.
     * @param projectName Project name.
     * @return the next log in file storage
     * @throws LogStorageException exception
     * @throws InterruptedException exception
     */
    public LogBatch load(@NonNull final Context context, @NonNull final String projectName) throws InterruptedException, LogStorageException {
        Future<LogBatch> future = executor.submit(new Callable<LogBatch>() {
            @Override
            public LogBatch call() throws Exception {
                LogStorage storage = getStorage(context, projectName);
                // Null when no stored batch remains.
                return storage.next();
            }
        });

        try {
            return future.get();
        } catch (ExecutionException e) {
            throw new LogStorageException(e);
        }
    }
}
