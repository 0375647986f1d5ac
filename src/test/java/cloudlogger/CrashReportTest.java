/*
 * Installs a recording default handler and a do-nothing SIGABRT handler, then starts the logger
 * with crash reporting. A Java crash is fed to the default handler directly, and a native one is
 * raised as a signal. Each must reach the LogCollector as a CRASH record with a base64 dump. The
 * Java crash must also still be passed on to the handler that was in place before. The finally
 * block restores the original default handler and stops the collector.
 */
package cloudlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import com.pridalio.android.gamebase.analyticsimpl.LoggerStaticWrapper;
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import logcollector.LogCollector;
import sun.misc.Signal;

/** The only test that starts the logger with crash reporting, which stays on for the process. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {
    @Test
    public void javaAndNativeCrashesReachCollectorAndPreviousHandlerStillRuns() throws Exception {
        LogCollector collector = new LogCollector(0, "key-crash");
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] passedOn = new Throwable[1];
        // Records whatever is passed on. The logger starts after this, so this recorder is the
        // previous handler the logger must call once the crash is sent.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn[0] = e);
        // An empty Java-level handler, so raising SIGABRT below does not take the default abort
        // action on the test process.
        Signal.handle(new Signal("ABRT"), signal -> { });
        try {
            Context context = LoggerSetup.pointAt(collector.url());
            LoggerStaticWrapper.initialize(context, LoggerConfiguration.newBuilder("key-crash").build());
            // The crash listener's map is added to each crash record, as the "scene" key shows
            // below.
            LoggerStaticWrapper.setCrashListener(() -> Collections.singletonMap("scene", "boss"));

            // Java: the handler sends the crash and waits for it before the previous handler runs.
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
            assertSame(crash, passedOn[0]);
            // A 100 ms limit is enough, because the crash was sent before uncaughtException
            // returned.
            JSONObject javaCrash = collector.logs(1, 100).get(0);
            assertEquals("CRASH", javaCrash.getString("logType"));
            assertEquals("FATAL", javaCrash.getString("logLevel"));
            assertEquals(crash.toString(), javaCrash.getString("body"));
            assertEquals("android-java", javaCrash.getString("CrashStyle"));
            assertEquals("proguard", javaCrash.getString("SymMethod"));
            assertEquals("boss", javaCrash.getString("scene"));
            assertTrue(javaCrash.has("SessionID"));
            // dmpData is base64 with no line breaks, and the decoded dump holds the exception's
            // text.
            String dump = new String(Base64.decode(javaCrash.getString("dmpData"), Base64.NO_WRAP));
            assertTrue(dump.contains("java.lang.IllegalStateException: boom"));

            // Native: SIGABRT reaches the native handler, which writes a dump and calls back.
            Signal.raise(new Signal("ABRT"));
            List<JSONObject> logs = collector.logs(2, 5000);
            assertEquals(2, logs.size());
            JSONObject nativeCrash = logs.get(1);
            assertEquals("android-cpp", nativeCrash.getString("CrashStyle"));
            assertEquals("breakpad", nativeCrash.getString("SymMethod"));
            assertEquals("Native uncaught exception.", nativeCrash.getString("body"));
            // The dump's content, base64-encoded as the Java crash's dump is.
            File[] dumpFiles = new File(context.getFilesDir(), "toast/native/crash/dump").listFiles();
            assertEquals(1, dumpFiles.length);
            assertEquals(new String(Files.readAllBytes(dumpFiles[0].toPath())),
                    new String(Base64.decode(nativeCrash.getString("dmpData"), Base64.NO_WRAP)));
            // Each crash gets its own transaction ID, even within one session.
            assertNotEquals(javaCrash.getString("transactionID"), nativeCrash.getString("transactionID"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
            collector.stop();
        }
    }
}
