/*
 * Shared helpers for tests that run the SDK against the local GameServer under Robolectric.
 * ServerJobs starts the server before each test, builds an activity, initializes with the server's
 * url, and shuts the server down afterwards. Result collects a callback's data and error, and its
 * await polls through waitFor. waitFor keeps running the paused main looper so that callbacks
 * posted there are delivered. initialize and login wrap their calls in a Result and assert that no
 * error came back, and popups walks the view tree for popup web views.
 */
package jobsupport;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import gameserver.GameServer;

/** Starts Gamebase against the game server stand-in and waits for callbacks on the main looper. */
public final class JobSupport {
    private JobSupport() {
    }

    /** A job test against a started game server stand-in, with an activity that has initialized Gamebase. */
    public abstract static class ServerJobs {
        protected GameServer server;
        protected Activity activity;

        @Before
        public void start() throws Exception {
            server = new GameServer();
            String url = server.start();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            // initialize needs the server's url, so the server is started before it.
            initialize(activity, url);
        }

        @After
        public void stop() throws Exception {
            server.shutdown();
        }
    }

    /** A callback's result, waited for on the main looper. */
    public static final class Result<T> {
        public T data;
        public GamebaseException error;
        /**
         * Counts callbacks instead of testing data, since a successful call may pass null data. It
         * is volatile so a callback made on another thread is seen by the polling thread.
         */
        public volatile int calls;

        public void set(T data, GamebaseException error) {
            this.data = data;
            this.error = error;
            calls++;
        }

        public void set(GamebaseException error) {
            set(null, error);
        }

        public Result<T> await() throws InterruptedException {
            // Returns as soon as the callback has run at least once, or fails with timed out after
            // five seconds.
            waitFor(() -> calls > 0);
            return this;
        }

        public int code() throws InterruptedException {
            await();
            // Zero stands for success; otherwise the error's own code is returned.
            return error == null ? 0 : error.getCode();
        }
    }

    public static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        // Running the queued main-looper tasks lets posted callbacks run, and the short sleep
        // gives background threads time to post more.
        Thread.sleep(5);
    }

    public static void waitFor(Supplier<Boolean> condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.get() && System.currentTimeMillis() < end) {
            idle();
        }
        // The condition is checked once more, so a condition met right at the deadline still
        // passes.
        assertTrue("timed out", condition.get());
    }

    public static void initialize(Activity activity, String url) throws InterruptedException {
        // What GamebaseInitProvider does at process start.
        GamebaseCore.getInstance().activeApp(activity.getApplicationContext());
        initialize(activity, GamebaseConfiguration.newBuilder("webview-app", "1.0.0", "GG").setServerUrl(url).build());
    }

    public static void initialize(Activity activity, GamebaseConfiguration configuration) throws InterruptedException {
        Result<Object> init = new Result<>();
        Gamebase.initialize(activity, configuration, init::set);
        assertNull(init.await().error);
    }

    public static void login(Activity activity) throws InterruptedException {
        Result<Object> login = new Result<>();
        Gamebase.login(activity, "guest", login::set);
        assertNull(login.await().error);
    }

    /** The popup web views over the activity's content, oldest first. */
    public static List<GamebasePopupWebView> popups(Activity activity) {
        List<GamebasePopupWebView> popups = new ArrayList<>();
        // The search is depth-first by child index, so views added earlier come first.
        collect(activity.findViewById(android.R.id.content), popups);
        return popups;
    }

    private static void collect(View view, List<GamebasePopupWebView> popups) {
        if (view instanceof GamebasePopupWebView) {
            // A popup's own children are not searched, so a popup nested inside another is not
            // listed.
            popups.add((GamebasePopupWebView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), popups);
            }
        }
    }
}
