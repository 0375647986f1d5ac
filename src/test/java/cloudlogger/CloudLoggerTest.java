/*
 * Drives the cloud logger end to end against a local LogCollector. Each test points the app's
 * collector setting at a collector, initializes the logger with an app key, then checks both the
 * listener events and the JSON records the collector received. The listener turns each outcome
 * into one string in a blocking queue, and next() waits for the next one. Initializing again with
 * another key or address is how a test switches project midway. tearDown stops whatever collector
 * the test started.
 */
package cloudlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.cynovio.android.logger.api.LoggingException;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import a3.CloudLogger;
import a3.CloudLoggerConfiguration;
import a3.CloudLoggerListener;
import c3.CloudLogFilter;
import logcollector.LogCollector;
import logging.LogLevel;
import n2.ServiceZone;
import transport.LogEntry;

@RunWith(RobolectricTestRunner.class)
public class CloudLoggerTest {
    /**
     * Outcome strings in arrival order, such as "success low memory" or "error who 401".
     * LinkedBlockingQueue lets the listener add from any thread while the test waits.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private LogCollector collector;

    private final CloudLoggerListener listener = new CloudLoggerListener() {
        @Override
        public void onSuccess(LogEntry entry) {
            events.add("success " + entry.getBody());
        }

        @Override
        public void onError(LogEntry entry, Exception error) {
            // The code is read from the LoggingException; the unknown-project case expects 401
            // here.
            events.add("error " + entry.getBody() + " " + ((LoggingException) error).getCode());
        }

        @Override
        public void onSave(LogEntry entry) {
            events.add("save " + entry.getBody());
        }

        @Override
        public void onFilter(LogEntry entry, CloudLogFilter filter) {
            events.add("filter " + entry.getBody() + " " + filter.getName());
        }
    };

    @After
    public void tearDown() {
        if (collector != null) collector.stop();
    }

    /**
     * Crash reporting is turned off for these tests. The listener is set after every initialize,
     * including the re-initialize used to switch keys.
     */
    private void start(Context context, String appKey) {
        CloudLogger.initialize(CloudLoggerConfiguration.newBuilder(context).setAppKey(appKey).setCrashReporterEnabled(false)
                .setServiceZone(ServiceZone.REAL).build());
        CloudLogger.setLoggerListener(listener);
    }

    /**
     * Every entry carries the user field stage=3, which the first test finds as a top-level
     * "stage" key in the record.
     */
    private static LogEntry log(LogLevel level, String message) {
        return LogEntry.newBuilder().setLevel(level).setMessage(message)
                .setUserFields(Collections.singletonMap("stage", "3")).build();
    }

    private String next() throws InterruptedException {
        // Returns null after five seconds without an event, so a missing callback fails the
        // comparing assert instead of hanging the test.
        return events.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void logReachesCollectorWithLevelMessageFieldsAndTransactionId() throws Exception {
        collector = new LogCollector(0, "key-send");
        start(LoggerSetup.pointAt(collector.url()), "key-send");
        CloudLogger.setUserField("userId", "u1");
        LogEntry entry = log(LogLevel.WARN, "low memory");
        CloudLogger.log(entry);

        assertEquals("success low memory", next());
        // Global user fields (userId) and per-entry fields (stage) both land as top-level keys
        // beside the fixed logType and logVersion, and beside projectName, which holds the app
        // key.
        JSONObject record = collector.logs(1, 5000).get(0);
        assertEquals("WARN", record.getString("logLevel"));
        assertEquals("low memory", record.getString("body"));
        assertEquals("NORMAL", record.getString("logType"));
        assertEquals(entry.getTransactionId(), record.getString("transactionID"));
        assertEquals("3", record.getString("stage"));
        assertEquals("u1", record.getString("userId"));
        assertEquals("key-send", record.getString("projectName"));
        assertEquals("v2", record.getString("logVersion"));
    }

    @Test
    public void queuedLogsKeepTheUserFieldsOfTheirTime() throws Exception {
        collector = new LogCollector(0, "key-fields");
        start(LoggerSetup.pointAt(collector.url()), "key-fields");
        synchronized (collector) { // holds the collector's answer, so the logs stay queued
            CloudLogger.setUserField("guild", "Falcons");
            CloudLogger.log(log(LogLevel.WARN, "warn"));
            CloudLogger.log(log(LogLevel.INFO, "info"));
            CloudLogger.log(log(LogLevel.DEBUG, "debug"));
            // Clearing the field after three logs are queued shows that each log keeps the fields
            // it had when logged. The first three still carry guild=Falcons, and the fourth has no
            // guild key at all.
            CloudLogger.setUserField("guild", null);
            CloudLogger.log(log(LogLevel.ERROR, "error"));
        }
        List<JSONObject> logs = collector.logs(4, 5000);
        assertEquals(4, logs.size());
        for (int i = 0; i < 3; i++) assertEquals("Falcons", logs.get(i).optString("guild"));
        assertFalse(logs.get(3).has("guild"));
    }

    @Test
    public void repeatedLogIsFilteredAndUnknownProjectRefused() throws Exception {
        collector = new LogCollector(0, "key-known");
        start(LoggerSetup.pointAt(collector.url()), "key-known");
        CloudLogger.log(log(LogLevel.INFO, "same"));
        CloudLogger.log(log(LogLevel.INFO, "same"));
        // The second identical INFO is dropped by DuplicateLogFilter, but the same message at
        // ERROR is sent, so the level is part of what makes a duplicate.
        CloudLogger.log(log(LogLevel.ERROR, "same"));
        assertEquals("success same", next());
        assertEquals("filter same DuplicateLogFilter", next());
        assertEquals("success same", next());
        // Crash reports are never filtered.
        CloudLogger.report("same", new RuntimeException(), null);
        CloudLogger.report("same", new RuntimeException(), null);
        assertEquals("success same", next());
        assertEquals("success same", next());

        // Re-initializing with a key the collector was not built for makes it refuse the send. It
        // still holds only the four records accepted earlier: one INFO, one ERROR and the two
        // reports.
        start(LoggerSetup.pointAt(collector.url()), "key-unknown");
        CloudLogger.log(log(LogLevel.INFO, "who"));
        assertEquals("error who 401", next());
        assertEquals(4, collector.logs(4, 100).size());
    }

    @Test
    public void startRefusesEmptyAppKeyAndMissingCollectorAddress() {
        Context context = LoggerSetup.pointAt("http://127.0.0.1:1/");
        try {
            // A key of a single space counts as empty and is refused with
            // IllegalArgumentException.
            CloudLogger.initialize(CloudLoggerConfiguration.newBuilder(context).setAppKey(" ").build());
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // With the collector setting removed, initialize fails with IllegalStateException even for
        // a valid key. The context obtained above is the same application, so it sees the change.
        LoggerSetup.pointAt(null);
        try {
            CloudLogger.initialize(CloudLoggerConfiguration.newBuilder(context).setAppKey("key").build());
            fail();
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void logThatCannotBeSentIsKeptAndSentAfterTheNextOne() throws Exception {
        int port;
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so the first send cannot connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        start(LoggerSetup.pointAt("http://127.0.0.1:" + port + "/"), "key-offline");
        CloudLogger.log(log(LogLevel.ERROR, "offline"));
        // A log that cannot be sent is saved and reported through onSave, not onError.
        assertEquals("save offline", next());

        // A collector now listens on that same port, so the address the logger already has becomes
        // reachable without re-initializing.
        collector = new LogCollector(port, "key-offline");
        CloudLogger.log(log(LogLevel.ERROR, "online"));
        assertEquals("success online", next());
        // The saved log goes out after the new one: "online" arrives first, "offline" second, and
        // the saved log's sendTime is not earlier.
        List<JSONObject> logs = collector.logs(2, 5000);
        assertEquals(2, logs.size());
        assertEquals("online", logs.get(0).getString("body"));
        assertEquals("offline", logs.get(1).getString("body"));
        assertTrue(logs.get(1).getLong("sendTime") >= logs.get(0).getLong("sendTime"));
    }
}
