/*
 * Every log goes onto one daemon worker thread. There, the sender adds the project keys, posts the
 * log as a one-record JSON array and sorts the answer into success, refusal or keep-for-later.
 * Entry logs are checked on that thread against the previous entry's type, level and body, and
 * they carry a snapshot of the user fields taken when send was called. A success, and also
 * start(), drains the batches kept in LogStorageManager under the app key. Listeners hear
 * onSuccess, onError, onSave or onFilter for each log.
 */
package sender;

import android.content.Context;

import androidx.annotation.NonNull;

import com.cynovio.android.http.LoggingHttpClient;
import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.api.LoggingException;
import com.cynovio.android.logger.storage.LogStorageManager;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import a3.CloudLoggerListener;
import app.http.BasicHttpRequest;
import app.http.BasicHttpResponse;
import app.http.HttpResponse;
import c3.CloudLogFilter;
import logging.Logger;
import transport.LogEntry;

/**
 * Sends logs to the log collector at {@code url} (an HTTP POST of a JSON array of records), one
 * at a time on its own worker thread. A log the collector cannot be reached for, or answers with
 * a server error, is kept in the project's log storage and sent again after the next log that
 * goes through, or on {@link #start()}; a log it refuses (another status) is reported as an error.
 * A normal log (not a crash report) equal to the one before it (level and message) is filtered.
 */
public class LogSender {
    private static final String TAG = "LogSender";
    /**
     * Name given to the CloudLogFilter that listeners receive in onFilter when a repeated normal
     * log is dropped.
     */
    static final String DUPLICATE_FILTER = "DuplicateLogFilter";

    @NonNull private final Context context;
    @NonNull private final URL url;
    @NonNull private final Policy policy;
    @NonNull private final String appKey;
    @NonNull private final String version;
    /**
     * All sends, resends and reads of lastLogKey run in order on this one thread, so lastLogKey
     * needs no lock; the daemon thread does not keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(
            new ThreadFactoryBuilder().setNameFormat("log-sender-%d").setDaemon(true).build());
    private final List<CloudLoggerListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Object> userFields = new ConcurrentHashMap<>();
    /**
     * Key of the last entry that passed the duplicate check; it is read and written only on the
     * executor thread.
     */
    private String lastLogKey;

    public LogSender(@NonNull Context context, @NonNull String url, @NonNull Policy policy,
                     @NonNull String appKey, @NonNull String version) throws MalformedURLException {
        this.context = context;
        // Throws MalformedURLException here for bad URL text, so a sender never exists with an
        // unusable address.
        this.url = new URL(url);
        this.policy = policy;
        this.appKey = appKey;
        this.version = version;
    }

    /** Sends the logs kept from earlier runs. */
    public void start() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                resendStored();
            }
        });
    }

    public void addListener(@NonNull CloudLoggerListener listener) {
        listeners.add(listener);
    }

    /** A field added to every later log; a null value removes it. */
    public void setUserField(@NonNull String field, Object value) {
        if (value == null) {
            userFields.remove(field);
        } else {
            userFields.put(field, value);
        }
    }

    /**
     * Raw data skips the duplicate check and the user fields, and its listener callbacks get a
     * null entry.
     */
    public void send(@NonNull final LogData data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                deliver(data, null);
            }
        });
    }

    public void send(@NonNull final LogEntry entry) {
        // Copied on the caller's thread, so a setUserField call made after send returns does not
        // change this log.
        final Map<String, Object> fields = new HashMap<>(userFields);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The key joins type, level and body, for example "NORMAL|ERROR|disk full".
                String key = entry.getLogType() + "|" + entry.getLogLevel() + "|" + entry.getBody();
                // Only NORMAL entries are filtered, but any type updates lastLogKey below. So
                // NORMAL A, NORMAL A drops the second, while NORMAL A, then another type, then
                // NORMAL A sends all three.
                if ("NORMAL".equals(entry.getLogType()) && key.equals(lastLogKey)) {
                    for (CloudLoggerListener listener : listeners) {
                        listener.onFilter(entry, new CloudLogFilter(DUPLICATE_FILTER));
                    }
                    return;
                }
                lastLogKey = key;
                LogData data = new LogData();
                data.putAll(fields);
                // The entry's own data is put after the snapshot, so its keys replace user fields
                // that have the same name.
                data.putAll(entry.toLogData());
                deliver(data, entry);
            }
        });
    }

    private void deliver(@NonNull LogData data, LogEntry entry) {
        // These keys go in last and replace any field of the same name that came from the caller.
        data.put("projectName", appKey);
        data.put("projectVersion", version);
        data.put("logVersion", policy.getValue());
        LogBatch batch = new LogBatch(Collections.singletonList(data));
        // post gives the HTTP status, or -1 when the collector could not be reached.
        int status = post(batch);
        // Only exactly 200 counts as success and triggers draining of the kept batches, on this
        // same thread, before the next queued log.
        if (status == 200) {
            for (CloudLoggerListener listener : listeners) {
                listener.onSuccess(entry);
            }
            resendStored();
        } else if (status > 0 && status < 500) {
            // Any other status from 1 to 499, including 201 or 404, is reported as an error and
            // the log is not kept.
            LoggingException error = new LoggingException(status,
                    "The log collector refused the log (HTTP " + status + ").", null, null);
            for (CloudLoggerListener listener : listeners) {
                listener.onError(entry, error);
            }
        } else {
            // Covers -1 and statuses of 500 and up: the batch, already carrying the project keys,
            // is stored for a later resend.
            try {
                LogStorageManager.getInstance().save(context, appKey, batch);
                for (CloudLoggerListener listener : listeners) {
                    listener.onSave(entry);
                }
            } catch (Exception e) {
                LoggingException error = new LoggingException(-1, "The log could not be kept.", e, null);
                for (CloudLoggerListener listener : listeners) {
                    listener.onError(entry, error);
                }
            }
        }
    }

    /** Status of the collector's answer; -1 when it could not be reached. */
    private int post(@NonNull LogBatch batch) {
        // Set on every attempt, so a resent batch carries the time of its latest post, not of its
        // first.
        batch.setSendTime(System.currentTimeMillis());
        JSONArray logs = new JSONArray();
        for (LogData log : batch) {
            // Each record becomes one element of the JSON array that forms the request body.
            logs.put(new JSONObject(log));
        }
        try {
            HttpResponse response = LoggingHttpClient.execute(BasicHttpRequest.newBuilder()
                    .setUrl(url)
                    .setMethod("POST")
                    .addHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(logs.toString())
                    .build(), BasicHttpResponse.class);
            // Any status is returned as is; deliver and resendStored decide what it means.
            return response.getStatusCode();
        } catch (IOException e) {
            // Only IOException maps to -1; the message is logged as a warning.
            Logger.w(TAG, "The log collector could not be reached: " + e.getMessage());
            return -1;
        }
    }

    /** Sends kept batches oldest first; stops at the first that fails again and keeps it. */
    private void resendStored() {
        LogStorageManager storage = LogStorageManager.getInstance();
        try {
            LogBatch batch;
            // The loop runs until storage returns null.
            while ((batch = storage.load(context, appKey)) != null) {
                int status = post(batch);
                // A batch that fails again is stored again and the pass ends, so a collector that
                // is down is not retried in a tight loop.
                if (status == -1 || status >= 500) {
                    storage.save(context, appKey, batch);
                    return;
                }
                // Any answer from 1 to 499 deletes the batch, refusals included, so a refused
                // batch is never retried.
                storage.delete(context, appKey, batch);
            }
        } catch (Exception e) {
            // Storage or posting failures during a drain are only logged; listeners are not told.
            Logger.e(TAG, "Failed to send the kept logs.", e);
        }
    }
}
