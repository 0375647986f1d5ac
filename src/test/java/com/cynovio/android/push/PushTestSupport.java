/*
 * Gives every push test the same starting state: JUnit runs this @Before ahead of subclass ones,
 * so each test gets the Robolectric application, cleared singletons, an empty PushClient client
 * map, no listeners, a freshly started PushServer whose URL is put in meta-data, and a process
 * marked as background. waitFor and nextRequest run the main looper while polling, since the code
 * under test posts work to it.
 */
package com.cynovio.android.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.Callable;

import cloudlogger.LoggerSetup;
import okhttp3.mockwebserver.RecordedRequest;
import pushserver.PushServer;

/** Shared set-up of the push tests: a push server stand-in, fresh singletons, meta-data. */
public abstract class PushTestSupport {
    protected Application app;
    protected PushServer server;

    @Before
    public void setUpPush() throws Exception {
        app = RuntimeEnvironment.getApplication();
        resetSingletons();
        ((Map<?, ?>) ReflectionHelpers.getStaticField(core.PushClient.class, "clients")).clear();
        // Setting each listener type to null stops callbacks from an earlier test's listeners.
        for (PushListener.Type type : PushListener.Type.values()) {
            PushListenerManager.getInstance().setListener(type, null);
        }
        server = new PushServer().start();
        // Written after resetSingletons, so singletons created from here on read the current
        // server's URL.
        putMetaData("com.pridalio.sdk.push.server_url", server.url());
        // Tests start in the background; only those that call setForeground(true) are in the
        // foreground.
        setForeground(false);
    }

    protected void setForeground(boolean foreground) {
        // A single running process for this package and pid; its importance, FOREGROUND or CACHED,
        // is what marks the app as in front or not.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    /** Singletons keep the application of an earlier test (or the meta-data they read): drop them. */
    protected static void resetSingletons() throws Exception {
        for (String name : new String[]{"app.notification.NotificationChannelManager",
                "app.notification.NotificationPreferences", "settings.PushSettings", "transfer.AnalyticsTransfer"}) {
            // Each listed class keeps its singleton in a static field named instance; setting it
            // to null drops the object and whatever it read.
            ReflectionHelpers.setStaticField(Class.forName(name), "instance", null);
        }
    }

    @After
    public void tearDownPush() throws Exception {
        server.shutdown();
    }

    protected void putMetaData(String key, Object value) {
        // Integers go in as ints and anything else is cast to String, so another type throws
        // ClassCastException.
        if (value instanceof Integer) {
            LoggerSetup.metaData(app).putInt(key, (Integer) value);
        } else {
            LoggerSetup.metaData(app).putString(key, (String) value);
        }
    }

    /** The next request the push server stand-in got, running the main looper while waiting. */
    protected RecordedRequest nextRequest() throws Exception {
        RecordedRequest[] request = new RecordedRequest[1];
        // Each round waits up to 10 ms for a request, and waitFor runs the looper between rounds
        // so queued sends can go out; the one-slot array carries the result out of the lambda.
        waitFor(() -> (request[0] = server.takeRequest(10)) != null);
        return request[0];
    }

    /** Runs the main looper until the condition holds, for at most 5 seconds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // Deadline of 5000 ms from the first call; the condition is checked once more after each
        // idle.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs every task due now on the main looper, and the 10 ms sleep gives
            // background threads time before the next check.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
