/*
 * Keeps process-wide static state behind class-level locks. init must run first:
 * setOptionalPolicies does nothing until a context is stored, and getInitId stays null until then.
 * Debug mode is only passed through to DebugSettings. Indicator collection runs on one worker
 * thread, so successive policy lists are handled in call order and never block the caller.
 */
package core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.collector.CollectorConfig;
import app.collector.DataCollector;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import a3.CloudLogger;
import logging.Logger;
import options.CollectionOptions;
import sdkdebug.DebugSettings;

/**
 * Start and state of the cloud core: the application context, the user id, the debug mode and the
 * indicator collection that the optional policies start.
 */
public final class NhnCloudInit {
    private static final String TAG = "NhnCloudInit";
    /**
     * One single-thread worker for the whole process, which runs queued collections one after
     * another.
     */
    private static final ExecutorService sWorker = Executors.newSingleThreadExecutor();

    private static Context sContext;
    private static String sInitId;
    private static String sUserId;
    private static DataCollector sIndicatorCollector;

    private NhnCloudInit() {
    }

    /**
     * Keeps the application context; true only for the first call of the process.
     */
    public static synchronized boolean init(@NonNull Context context) {
        // The context is replaced on every call, even after the first. The application context is
        // preferred so that no activity is held in a static field.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Later calls return false here and keep the first init id.
        if (sInitId != null) {
            return false;
        }
        // A random UUID is made once per process, and its non-null value marks init as done.
        sInitId = UUID.randomUUID().toString();
        Logger.d(TAG, "Cloud SDK initialized.");
        return true;
    }

    @Nullable
    public static synchronized Context getContext() {
        return sContext;
    }

    /**
     * Id of this process start, made by init.
     */
    @Nullable
    public static synchronized String getInitId() {
        return sInitId;
    }

    @Nullable
    public static synchronized String getUserId() {
        return sUserId;
    }

    public static synchronized void setUserId(@Nullable String userId) {
        sUserId = userId;
    }

    /** The SDK's one debug mode (sdkdebug.DebugSettings), which Gamebase.setDebugMode also sets. */
    public static boolean isDebugMode() {
        return DebugSettings.isDebugMode();
    }

    public static void setDebugMode(boolean debugMode) {
        DebugSettings.setDebugMode(debugMode);
    }

    /**
     * Sends the indicators, with the optional fields these policies name, on a worker thread, to
     * the collector address the app sets for the logger (manifest meta-data CloudLogger.COLLECTOR_URL).
     */
    public static synchronized void setOptionalPolicies(@NonNull List<String> policies) {
        // Without a stored context there is no collector to build, so the policies are dropped and
        // not kept for later.
        if (sContext == null) {
            Logger.w(TAG, "Optional policies are ignored before init.");
            return;
        }
        // The collector, and the collector URL it reads, are created on the first call only and
        // reused afterwards.
        if (sIndicatorCollector == null) {
            sIndicatorCollector = new DataCollector(sContext,
                    CollectorConfig.fromCollectorType(CollectorType.INDICATOR, CloudLogger.readCollectorUrl(sContext)));
        }
        final DataCollector collector = sIndicatorCollector;
        // The list is copied because the collection runs later on the worker, and a caller that
        // changes its list afterwards must not affect the queued job.
        final List<String> copy = new ArrayList<>(policies);
        sWorker.execute(new Runnable() {
            @Override
            public void run() {
                // Any exception is logged here and goes no further, so a failed collection stays
                // out of the caller's way.
                try {
                    collector.collectIndicators(new CollectionOptions(true, null, null), copy);
                } catch (Exception e) {
                    Logger.e(TAG, "Indicator collection failed.", e);
                }
            }
        });
    }
}
