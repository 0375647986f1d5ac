/*
 * Keeps all its state in static fields, so a single logger serves the whole process. initialize
 * builds a LogSender and registers one listener on it that forwards each event to the current
 * value of listener. Only then does it swap in the new sender. log, report and setUserField send
 * to whichever sender is current, and they throw NullPointerException if no initialize has
 * succeeded. The installed crash handlers read crashLogger on every crash. That is how a later
 * initialize redirects or silences crash reports without registering the handlers again.
 */
package a3;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.annotation.NonNull;

import com.cynovio.android.crash.ndk.NativeCrashReporter;

import java.net.MalformedURLException;
import java.util.Map;
import java.util.UUID;

import c3.CloudLogFilter;
import crash.CrashDetails;
import crash.CrashLogger;
import crash.CrashReporter;
import crash.CrashSubmitter;
import crash.DeviceInfo;
import crash.HandledException;
import crash.TextDumpFormatter;
import crash.TransactionCrashLog;
import crash.UserFieldsSource;
import sender.LogSender;
import sender.Policy;
import session.SessionTracker;
import transport.LogEntry;
import version.SdkVersion;

/**
 * The logger: initialize starts it, log sends a log, report sends a handled exception,
 * setUserField adds a user field to later logs, setLoggerListener sets the listener and
 * setCrashUserFieldsSource the source of a crash's user fields. The log collector's address is
 * the app's manifest meta-data {@value #COLLECTOR_URL}.
 */
public final class CloudLogger {
    public static final String COLLECTOR_URL = "com.cynovio.android.logger.COLLECTOR_URL";

    private static volatile LogSender sender;
    /**
     * One session id per process. It is made at class load and shared by every crash logger and
     * handled exception, so it outlives re-initialization.
     */
    private static final SessionTracker session = new SessionTracker(UUID.randomUUID().toString());
    private static volatile CrashLogger crashLogger;
    /**
     * Read and written only inside the synchronized initialize, so it needs no volatile.
     */
    private static boolean crashHandlersInstalled;
    private static volatile CloudLoggerListener listener;
    private static volatile UserFieldsSource crashUserFieldsSource;

    private CloudLogger() {
    }

    /**
     * Starts the logger, or starts it again with a new configuration. The crash handlers are
     * installed once; crashes go through the latest configuration that enables crash reporting,
     * and none are sent after one that disables it.
     *
     * @throws IllegalArgumentException for an empty app key or a malformed collector address
     * @throws IllegalStateException when the app names no log collector address
     */
    public static synchronized void initialize(@NonNull CloudLoggerConfiguration configuration) {
        String appKey = configuration.getAppKey();
        // A key of only whitespace, such as "  ", is rejected too.
        if (appKey == null || appKey.trim().isEmpty()) {
            throw new IllegalArgumentException("The logger app key cannot be null or empty.");
        }
        Context context = configuration.getContext();
        // The address comes from the manifest meta-data, not from the configuration.
        String url = readCollectorUrl(context);
        if (url == null) {
            throw new IllegalStateException("No log collector address: set the manifest meta-data "
                    + COLLECTOR_URL + ".");
        }
        LogSender newSender;
        try {
            newSender = new LogSender(context, url, Policy.DEFAULT, appKey, SdkVersion.VERSION);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Malformed log collector address: " + url, e);
        }
        // The listener field is read at each event, so setLoggerListener takes effect at the next
        // event, whether it is called before or after initialize.
        newSender.addListener(new CloudLoggerListener() {
            @Override
            public void onSuccess(LogEntry entry) {
                CrashLogger logger = crashLogger;
                // Only crash logs are reported back to the crash logger once their transfer
                // succeeds.
                if (logger != null && entry instanceof TransactionCrashLog) {
                    logger.onTransferComplete(entry);
                }
                CloudLoggerListener l = listener;
                if (l != null) l.onSuccess(entry);
            }

            @Override
            public void onError(LogEntry entry, Exception error) {
                CloudLoggerListener l = listener;
                if (l != null) l.onError(entry, error);
            }

            @Override
            public void onSave(LogEntry entry) {
                CloudLoggerListener l = listener;
                if (l != null) l.onSave(entry);
            }

            @Override
            public void onFilter(LogEntry entry, CloudLogFilter filter) {
                CloudLoggerListener l = listener;
                if (l != null) l.onFilter(entry, filter);
            }
        });
        // The sender is replaced only after every check and the constructor have passed, so an
        // initialize that throws leaves the previous sender in use.
        sender = newSender;
        sender.start();
        // Clearing crashLogger makes the handlers installed earlier drop all later crashes.
        if (!configuration.isCrashReporterEnabled()) {
            crashLogger = null;
            return;
        }
        CrashLogger logger = new CrashLogger(sender, session);
        logger.setUserFieldsSource(new UserFieldsSource() {
            @Override
            public Map<String, Object> getUserFields() {
                // The source is read when a crash is logged, so setCrashUserFieldsSource takes
                // effect even after initialize.
                UserFieldsSource source = crashUserFieldsSource;
                return source != null ? source.getUserFields() : null;
            }
        });
        crashLogger = logger;
        // The handlers are installed only once per process. The context of the first crash-enabled
        // initialize is the one they keep.
        if (!crashHandlersInstalled) {
            crashHandlersInstalled = true;
            CrashSubmitter submitter = new CrashSubmitter() {
                @Override
                public void submit(@NonNull CrashDetails details) {
                    CrashLogger logger = crashLogger;
                    if (logger != null) {
                        logger.submit(details);
                    }
                }
            };
            CrashReporter.create(new TextDumpFormatter(new DeviceInfo(context)), submitter).register();
            NativeCrashReporter.create(context, submitter).register();
        }
    }

    /**
     * Returns null when the package is not found, when the app has no meta-data, or when the key
     * is missing or holds a non-string value.
     */
    public static String readCollectorUrl(@NonNull Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData != null ? metaData.getString(COLLECTOR_URL) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * This is true after any successful initialize, including one with crash reporting off.
     */
    public static synchronized boolean isInitialized() {
        return sender != null;
    }

    public static void log(@NonNull LogEntry log) {
        sender.send(log);
    }

    public static void report(@NonNull String message, @NonNull Throwable throwable, Map<String, String> userFields) {
        // The stack trace text, in the platform's default charset, is sent Base64-encoded with
        // NO_WRAP, so the dump has no line breaks.
        byte[] dump = Log.getStackTraceString(throwable).getBytes();
        sender.send(new HandledException.Builder()
                .setMessage(message)
                .setSessionId(session.getSessionId())
                .setDumpData(Base64.encodeToString(dump, Base64.NO_WRAP))
                .setUserFields(userFields == null ? null : new java.util.HashMap<String, Object>(userFields))
                .build());
    }

    public static void setCrashUserFieldsSource(UserFieldsSource source) {
        crashUserFieldsSource = source;
    }

    public static void setLoggerListener(CloudLoggerListener loggerListener) {
        listener = loggerListener;
    }

    public static void setUserField(@NonNull String field, Object value) {
        sender.setUserField(field, value);
    }
}
