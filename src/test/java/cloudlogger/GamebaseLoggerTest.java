/*
 * Tests the game-facing logger facade, which wraps the cloud logger, against a local LogCollector.
 * Its listener stores each outcome as an Object array of kind and entry, plus the exception or
 * filter where there is one. That lets tests check entries, codes and filter names, not just text.
 * One test covers formatted, duplicate and handled-exception logs and a refused project. The other
 * covers initializing from manifest meta-data, where the outcome reaches a callback that gets null
 * on success and a GamebaseException with a code on failure.
 */
package cloudlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.nhncloudlogger.GamebaseToastLogger;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;
import com.pridalio.android.gamebase.toastlogger.data.LogEntry;
import com.pridalio.android.gamebase.toastlogger.data.LogFilter;
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import logcollector.LogCollector;

@RunWith(RobolectricTestRunner.class)
public class GamebaseLoggerTest {
    /**
     * Entries are {kind, LogEntry} or {kind, LogEntry, exception or filter}. The queue is a
     * blocking one because the listener may be called off the test thread.
     */
    private final BlockingQueue<Object[]> heard = new LinkedBlockingQueue<>();
    private LogCollector collector;

    private final LoggerListener listener = new LoggerListener() {
        @Override
        public void onSuccess(LogEntry log) {
            heard.add(new Object[]{"success", log});
        }

        @Override
        public void onError(LogEntry log, GamebaseException exception) {
            heard.add(new Object[]{"error", log, exception});
        }

        @Override
        public void onSave(LogEntry log) {
            heard.add(new Object[]{"save", log});
        }

        @Override
        public void onFilter(LogEntry log, LogFilter filter) {
            heard.add(new Object[]{"filter", log, filter});
        }
    };

    @After
    public void tearDown() {
        if (collector != null) collector.stop();
    }

    private Object[] next() throws InterruptedException {
        // Null after five seconds without an outcome, which makes the caller's indexing throw and
        // so fails the test.
        return heard.poll(5, TimeUnit.SECONDS);
    }

    private void initialize(Context context, String appKey) {
        Gamebase.Logger.initialize(context, LoggerConfiguration.newBuilder(appKey)
                .setEnableCrashReporter(false).setServiceZone("real").build());
        Gamebase.Logger.setLoggerListener(listener);
    }

    @Test
    public void logsAndReportsReachCollectorAndListenerHearsEachOutcome() throws Exception {
        collector = new LogCollector(0, "gb-key");
        initialize(LoggerSetup.pointAt(collector.url()), "gb-key");
        Gamebase.Logger.setUserField("userId", "u7");
        // A mutable HashMap copy, passed to both error calls and to the report.
        Map<String, String> data = new HashMap<>(Collections.singletonMap("stage", "2"));
        // The message is a format string: "stage %s cleared" with "2" gives "stage 2 cleared", as
        // checked below.
        Gamebase.Logger.info("stage %s cleared", "2");
        Gamebase.Logger.error("stage failed", data);
        // This repeat of the same ERROR with the same data comes back as a DuplicateLogFilter
        // event. It is never sent, so the collector ends up with three records, not four.
        Gamebase.Logger.error("stage failed", data);
        Gamebase.Logger.report("caught", new RuntimeException("bad state"), data);

        Object[] first = next();
        assertEquals("success", first[0]);
        LogEntry entry = (LogEntry) first[1];
        assertEquals("INFO", entry.getLogLevel().getName());
        assertEquals("stage 2 cleared", entry.getLogMessage());
        assertEquals("success", next()[0]);
        Object[] filtered = next();
        assertEquals("filter", filtered[0]);
        assertEquals("DuplicateLogFilter", ((LogFilter) filtered[2]).getName());
        // A report of a caught exception is typed HANDLED. On the collector it becomes a FATAL
        // record with a dmpData dump and the entry's own transaction ID.
        Object[] report = next();
        assertEquals("success", report[0]);
        assertEquals("HANDLED", ((LogEntry) report[1]).getLogType());

        List<JSONObject> logs = collector.logs(3, 5000);
        assertEquals(3, logs.size());
        assertEquals(entry.getTransactionId(), logs.get(0).getString("transactionID"));
        assertEquals("u7", logs.get(0).getString("userId"));
        assertEquals("ERROR", logs.get(1).getString("logLevel"));
        assertEquals("2", logs.get(1).getString("stage"));
        JSONObject handled = logs.get(2);
        assertEquals("FATAL", handled.getString("logLevel"));
        assertEquals("caught", handled.getString("body"));
        assertEquals("2", handled.getString("stage"));
        assertTrue(handled.has("dmpData"));
        assertEquals(((LogEntry) report[1]).getTransactionId(), handled.getString("transactionID"));

        // A project the collector does not know is refused: 6048 carrying the collector's status.
        initialize(LoggerSetup.pointAt(collector.url()), "gb-unknown");
        Gamebase.Logger.warn("refused");
        Object[] error = next();
        assertEquals("error", error[0]);
        GamebaseException exception = (GamebaseException) error[2];
        assertEquals(6048, exception.getCode());
        assertEquals(401, ((GamebaseException) exception.getCause()).getCode());
    }

    @Test
    public void initializeFromManifestReadsSettingsAndRefusesEmptyKeyOrMissingCollector() throws Exception {
        collector = new LogCollector(0, "manifest-key");
        Context context = LoggerSetup.pointAt(collector.url());
        // These meta-data keys turn crash reporting off and choose the zone. The app key is set
        // before each initializeFromManifest call below.
        LoggerSetup.metaData(context).putBoolean("gamebase_toast_logger_enable_crash_reporter", false);
        LoggerSetup.metaData(context).putString("gamebase_toast_logger_service_zone", "alpha");
        final GamebaseException[] result = new GamebaseException[1];

        LoggerSetup.metaData(context).putString("gamebase_toast_logger_app_key", "manifest-key");
        // The callback is a Kotlin function type, so the Java lambda returns null for Unit. A null
        // argument means the initialize succeeded.
        GamebaseToastLogger.INSTANCE.initializeFromManifest(context, e -> { result[0] = e; return null; });
        assertNull(result[0]);
        Gamebase.Logger.setLoggerListener(listener);
        Gamebase.Logger.debug("from manifest");
        assertEquals("success", next()[0]);
        assertEquals("manifest-key", collector.logs(1, 5000).get(0).getString("projectName"));

        LoggerSetup.metaData(context).putString("gamebase_toast_logger_app_key", "");
        GamebaseToastLogger.INSTANCE.initializeFromManifest(context, e -> { result[0] = e; return null; });
        // An empty app key fails with code 3. result[0] was null after the success, so the 3 comes
        // from this call.
        assertEquals(3, result[0].getCode());

        // A key that is there but holds no value fails the same way, not as a success.
        LoggerSetup.metaData(context).putString("gamebase_toast_logger_app_key", null);
        // Reset, so a 3 below must come from this call and not linger from the empty-key case.
        result[0] = null;
        GamebaseToastLogger.INSTANCE.initializeFromManifest(context, e -> { result[0] = e; return null; });
        assertEquals(3, result[0].getCode());

        LoggerSetup.metaData(context).putString("gamebase_toast_logger_app_key", "manifest-key");
        // With a valid key but no collector address, the failure is 6048 rather than 3, so the two
        // causes can be told apart.
        LoggerSetup.pointAt(null);
        GamebaseToastLogger.INSTANCE.initializeFromManifest(context, e -> { result[0] = e; return null; });
        assertEquals(6048, result[0].getCode());
    }
}
