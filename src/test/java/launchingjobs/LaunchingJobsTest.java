/*
 * Exercises Gamebase's static entry points for launching, language, observers, heartbeat, system
 * values and internal reports against a GameServer, whose state map each test edits to change the
 * server's answers. start builds a resumed Activity and clears GamebaseCore's static appContext so
 * the SDK treats each test as a new process. It then activates the app and registers one observer
 * and one event handler, which append to thread-safe lists. stop unregisters every observer,
 * handler and push event and shuts the server down. initialize and closeNextPopupOf call
 * Gamebase.initialize and wait on a Result; the second one also closes the popup that holds back
 * the callback.
 */
package launchingjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jobsupport.JobSupport.login;
import static jobsupport.JobSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cynovio.android.CynoVioInitProvider;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseInternalReportKt;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.event.GamebaseEventHandler;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;
import com.pridalio.android.gamebase.exceptions.LifecycleMonitor;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.observer.Observer;
import com.pridalio.android.gamebase.observer.ObserverMessage;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.serverpush.ServerPushEvent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlinx.coroutines.Job;

import cloudlogger.LoggerSetup;
import gameserver.GameServer;
import jobsupport.JobSupport.Result;
import logcollector.LogCollector;
import version.SdkVersion;

/** The launching, language, observer, heartbeat, system and report jobs through Gamebase.*, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LaunchingJobsTest {
    private GameServer server;
    private String url;
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * These lists are filled from SDK threads, hence copy-on-write. Tests wait until a list is
     * non-empty and then read index 0 as the first message delivered.
     */
    private final List<ObserverMessage> observed = new CopyOnWriteArrayList<>();
    private final List<GamebaseEventMessage> events = new CopyOnWriteArrayList<>();
    /**
     * Method references are kept in fields so the same instances are registered in start. stop
     * removes all observers and handlers regardless.
     */
    private final Observer observer = observed::add;
    private final GamebaseEventHandler handler = events::add;

    /**
     * Every configuration uses the same app id, version and code, and reads url from the running
     * server. Only the popup flag varies between calls.
     */
    private GamebaseConfiguration configuration(boolean popups) {
        return GamebaseConfiguration.newBuilder("launching-app", "1.0", "GG").setServerUrl(url).enablePopup(popups).build();
    }

    /**
     * Blocks until the callback runs and fails the test on any error, then returns the launching
     * info for further assertions.
     */
    private LaunchingInfo initialize(boolean popups) throws InterruptedException {
        Result<LaunchingInfo> init = new Result<>();
        Gamebase.initialize(activity, configuration(popups), init::set);
        assertNull(init.await().error);
        return init.data;
    }

    @Before
    public void start() throws Exception {
        server = new GameServer();
        url = server.start();
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Each test's application is a new app process: the SDK forgets the previous one's.
        java.lang.reflect.Field appContext = GamebaseCore.class.getDeclaredField("appContext");
        appContext.setAccessible(true);
        // Field.set with a null target writes a static field, so this clears the context the SDK
        // kept from an earlier test.
        appContext.set(null, null);
        // Activating after the reset hands the SDK this test's application context, before the
        // observer and handler are added.
        GamebaseCore.getInstance().activeApp(activity.getApplicationContext());
        Gamebase.addObserver(observer);
        Gamebase.addEventHandler(handler);
    }

    @After
    public void stop() throws Exception {
        // Removing all of them, not just this test's, also drops any server push event a test left
        // registered after a failed assertion.
        Gamebase.removeAllObserver();
        Gamebase.removeAllEventHandler();
        Gamebase.removeAllServerPushEvent();
        server.shutdown();
    }

    @Test
    public void initializeGivesLaunchingInfoAfterAnyStatusPopupCloses() throws Exception {
        Result<LaunchingInfo> noActivity = new Result<>();
        Gamebase.initialize(null, configuration(false), noActivity::set);
        // The Result is read without await, so these argument failures, code 3 for both the null
        // activity and the null configuration, are delivered before initialize returns.
        assertEquals(3, noActivity.error.getCode());
        Result<LaunchingInfo> noConfiguration = new Result<>();
        Gamebase.initialize(activity, null, noConfiguration::set);
        assertEquals(3, noConfiguration.error.getCode());

        // Popups are enabled, but a 200 status with no notice shows none, so initialize completes
        // without any popup being closed.
        LaunchingInfo info = initialize(true);
        assertEquals(200, info.getStatus().getCode());
        // The server derives the "iap" app key from the app id, so "launching-app" yields
        // "iap-launching-app".
        assertEquals("iap-launching-app", info.getAppKey("iap"));
        assertEquals("launching-app", server.next("getLaunching", 1000).appId);

        // Status 303 with a message shows a popup carrying that message and holds the callback:
        // calls stays 0 until the negative button is clicked. The launching info still arrives
        // afterwards, with status 303 rather than an error.
        server.state.put("launching.status", 303);
        server.state.put("launching.message", "Under maintenance");
        Result<LaunchingInfo> maintenance = new Result<>();
        Gamebase.initialize(activity, configuration(true), maintenance::set);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Under maintenance", shadowOf(popup).getMessage().toString());
        assertEquals(0, maintenance.calls);
        popup.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(303, maintenance.await().data.getStatus().getCode());

        // A launching notice, then an unregistered client version with its update popup.
        server.state.put("launching.status", 200);
        server.state.put("launching.notice", "New season");
        Result<LaunchingInfo> notice = closeNextPopupOf(configuration(true));
        assertEquals("New season", lastMessage);
        assertEquals(200, notice.data.getStatus().getCode());
        // Listing the configured version 1.0 as unregistered turns the popup into an update
        // request. The result then comes back as error -4010101 instead of launching info.
        server.state.put("launching.unregisteredVersions", Set.of("1.0"));
        Result<LaunchingInfo> update = closeNextPopupOf(configuration(true));
        assertEquals("Version 1.0 must be updated.", lastMessage);
        assertEquals(-4010101, update.error.getCode());
    }

    /**
     * Holds the message of the popup that closeNextPopupOf last closed, for the caller to check
     * afterwards.
     */
    private String lastMessage;

    /** Initializes, checks that the callback waits for the popup, closes it and returns the result. */
    private Result<LaunchingInfo> closeNextPopupOf(GamebaseConfiguration configuration) throws InterruptedException {
        // ShadowAlertDialog keeps the latest dialog across calls, so the previous one is noted and
        // the wait is for a different instance. Without that, an old popup could be read and
        // clicked.
        AlertDialog previous = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        Result<LaunchingInfo> result = new Result<>();
        Gamebase.initialize(activity, configuration, result::set);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != previous);
        AlertDialog popup = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        lastMessage = shadowOf(popup).getMessage().toString();
        assertEquals(0, result.calls);
        (popup.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility() == android.view.View.VISIBLE
                ? popup.getButton(AlertDialog.BUTTON_NEGATIVE) : popup.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        return result.await();
    }

    @Test
    public void launchingStateAndAStatusChangeSeenByThePoller() throws Exception {
        // A SANDBOX app type makes isSandbox true and shows a toast, which is polled for because
        // it may be posted after initialize returns.
        server.state.put("launching.appType", "SANDBOX");
        LaunchingInfo info = initialize(false);
        assertEquals(200, Gamebase.Launching.getLaunchingStatus());
        assertEquals(info, Gamebase.Launching.getLaunchingInformations());
        assertTrue(Gamebase.isSandbox());
        waitFor(() -> "Sandbox environment...".equals(ShadowToast.getTextOfLatestToast()));

        // Back in the foreground, the poller asks again and tells the changed status.
        server.state.put("launching.status", 303);
        // Stopping and restarting the activity sends the app to the background and back. The
        // return to the foreground makes the poller ask again, and it picks up the 303 set just
        // above.
        controller.pause().stop();
        controller.start().resume();
        waitFor(() -> Gamebase.Launching.getLaunchingStatus() == 303);
        // The status change reaches observers with type "launching" and the new code, and reaches
        // handlers with the category "observerLaunching".
        waitFor(() -> !observed.isEmpty() && !events.isEmpty());
        assertEquals("launching", observed.get(0).getType());
        assertEquals(303, observed.get(0).getData().get("code"));
        assertEquals("observerLaunching", events.get(0).getCategory());
    }

    @Test
    public void displayLanguageAndDeviceLanguage() throws Exception {
        initialize(false);
        // The display language set here is what getDisplayLanguageCode returns, while the device
        // language stays "en" from the test device's locale.
        Gamebase.setDisplayLanguageCode("ko");
        assertEquals("ko", Gamebase.getDisplayLanguageCode());
        assertEquals("en", Gamebase.getDeviceLanguageCode());
    }

    @Test
    public void serverPushesAndNetworkChangesReachTheGame() throws Exception {
        initialize(false);
        List<ServerPushData> pushes = new CopyOnWriteArrayList<>();
        ServerPushEvent event = pushes::add;
        Gamebase.addServerPushEvent(event);
        // A forced kick-out arrives as two pushes, the message-received one first. Each push is
        // also posted to event handlers under a category prefixed "serverPush", and the categories
        // are compared as a set because their order is not asserted.
        server.push("appKickout", "k1", "kickout", "Server maintenance", true);
        waitFor(() -> pushes.size() == 2);
        assertEquals("appKickoutMessageReceived", pushes.get(0).getType());
        assertEquals("appKickout", pushes.get(1).getType());
        assertEquals("Server maintenance", pushes.get(1).getData());
        waitFor(() -> events.size() == 2);
        assertEquals(Set.of("serverPushAppKickout", "serverPushAppKickoutMessageReceived"),
                Set.of(events.get(0).getCategory(), events.get(1).getCategory()));
        // The push event is removed before the network part, so the observer list there only gets
        // the network message.
        Gamebase.removeServerPushEvent(event);

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and calling onLost on every registered callback imitates
        // losing connectivity. The SDK reports this to observers as type "network" with code -1,
        // and isConnected turns false.
        shadowOf(cm).setActiveNetworkInfo(null);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onLost(ShadowNetwork.newInstance(1));
        }
        waitFor(() -> !observed.isEmpty());
        assertEquals("network", observed.get(0).getType());
        assertEquals(-1, observed.get(0).getData().get("code"));
        assertFalse(Gamebase.Network.isConnected());
    }

    @Test
    public void heartbeatAfterLoginAndItsBanResult() throws Exception {
        initialize(false);
        login(activity);
        // After login the SDK sends a heartbeat within 5 s, and its userId must be the logged-in
        // user's.
        GameServer.Request heartbeat = server.next("heartbeat", 5000);
        assertNotNull(heartbeat);
        String userId = heartbeat.parameters.getString("userId");
        assertEquals(Gamebase.getUserID(), userId);

        // A new session's first heartbeat goes at login; a banned user's result reaches observers
        // and handlers.
        server.state.put("heartbeat.banned", Set.of(userId));
        // Logout, initialize and a guest login start a new session. The server answers its first
        // heartbeat with the ban, which reaches observers with code -4010205 and its message, and
        // handlers as "observerHeartbeat".
        Result<Object> logout = new Result<>();
        Gamebase.logout(activity, logout::set);
        logout.await();
        initialize(false);
        Result<Object> again = new Result<>();
        Gamebase.login(activity, "guest", again::set);
        again.await();
        waitFor(() -> !observed.isEmpty());
        assertEquals("heartbeat", observed.get(0).getType());
        assertEquals(-4010205, observed.get(0).getData().get("code"));
        assertEquals("You have been banned from this game.", observed.get(0).getData().get("message"));
        waitFor(() -> !events.isEmpty());
        assertEquals("observerHeartbeat", events.get(0).getCategory());

        // Going to the background stops the schedule. The activity started before tracking began,
        // so the monitor is told it is the one started activity of this new process.
        ReflectionHelpers.setStaticField(LifecycleMonitor.class, "startedCount", 1);
        // GamebaseCore's static heartbeat holds the schedule in scheduleJob, a coroutine Job that
        // is active while the app is in the foreground.
        Object beat = ReflectionHelpers.getStaticField(GamebaseCore.class, "heartbeat");
        Job schedule = ReflectionHelpers.getField(beat, "scheduleJob");
        assertTrue(schedule.isActive());
        // Pausing and stopping the only started activity sends the app to the background. That
        // cancels the job and sets the field back to null.
        controller.pause().stop();
        assertTrue(schedule.isCancelled());
        assertNull(ReflectionHelpers.getField(beat, "scheduleJob"));
    }

    @Test
    public void systemAndNetworkValuesAndDebugMode() throws Exception {
        // SIM values and a connected Wi-Fi network are set before initialize so the SDK reads them
        // when it starts.
        TelephonyManager telephony = (TelephonyManager) activity.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimOperatorName("Stand-in Carrier");
        shadowOf(telephony).setSimOperator("45005");
        shadowOf(telephony).setSimCountryIso("kr");
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        initialize(false);
        // The USIM country is the SIM's ISO code upper-cased, "kr" to "KR". The device country
        // "US" comes from the locale, and getCountryCode here returns the USIM one.
        assertEquals("KR", Gamebase.getCountryCodeOfUSIM());
        assertEquals("US", Gamebase.getCountryCodeOfDevice());
        assertEquals("KR", Gamebase.getCountryCode());
        assertEquals("45005", Gamebase.getCarrierCode());
        assertEquals("Stand-in Carrier", Gamebase.getCarrierName());
        assertEquals(SdkVersion.VERSION, Gamebase.getSDKVersion());
        assertTrue(Gamebase.Network.isConnected());
        // getType returns the ConnectivityManager type, in which TYPE_WIFI is 1.
        assertEquals(1, Gamebase.Network.getType());
        assertEquals("WIFI", Gamebase.Network.getTypeName());
        Gamebase.setDebugMode(true);
        assertTrue(Gamebase.isDebugMode());
        // Turning debug mode on sets Logger's level to 2, and turning it off sets it to 5.
        assertEquals(2, Logger.getLogLevel());
        Gamebase.setDebugMode(false);
        assertFalse(Gamebase.isDebugMode());
        assertEquals(5, Logger.getLogLevel());
        // Launching's log policy ON or OFF overrides the debug mode.
        server.state.put("launching.logPolicy", "ON");
        // A new initialize with logPolicy "ON" sets the level back to 2 while debug mode stays
        // off.
        initialize(false);
        assertEquals(2, Logger.getLogLevel());
    }

    /**
     * Wraps collector.logs(0, 0) so it can be called inside a lambda, where the checked
     * InterruptedException is not allowed; an interruption fails the test.
     */
    private static List<JSONObject> logs(LogCollector collector) {
        try {
            return collector.logs(0, 0);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void reportsReachTheLogCollectorUnderTheStabilityKey() throws Exception {
        LogCollector collector = new LogCollector(0, "stability-launching-app", "YOUR_INDICATOR_APP_KEY");
        // Listing userID in the indicator policies turns on the common indicator, so the indicator
        // logs sent after login carry the user id.
        server.state.put("launching.indicatorPolicies", List.of("userID"));
        // Points the cloud logger at the collector. The finally block points it back to null and
        // stops the collector even when an assertion fails.
        LoggerSetup.pointAt(collector.url());
        try {
            // As Android creates the manifest's cloud provider at process start.
            Robolectric.setupContentProvider(CynoVioInitProvider.class, "com.pridalio.android.gamebase.cynovioinitprovider");
            initialize(false);
            login(activity);
            // Waits up to 5 s for at least two logs, one of which must record the successful
            // login.
            List<JSONObject> logs = collector.logs(2, 5000);
            assertTrue(logs.toString(), logs.stream().anyMatch(l -> l.toString().contains("loginWithProvider succeeded")));
            // Launching's common indicator is on: the login sends the device indicators to the same collector.
            waitFor(() -> logs(collector).stream().anyMatch(l -> "INDICATOR".equals(l.optString("logType"))
                    && Gamebase.getUserID().equals(l.optString("userID"))));
            // Takes a fresh snapshot so the throttle check below counts only logs sent after it.
            logs = logs(collector);
            // The same internal error twice within the throttle's interval is sent once.
            GamebaseInternalReportKt.report("LaunchingJobsTest", "twice");
            GamebaseInternalReportKt.report("LaunchingJobsTest", "twice");
            GamebaseInternalReportKt.report("LaunchingJobsTest", "once");
            // Asks for three more logs than the snapshot, with a 1.5 s wait. Exactly one "twice"
            // body and one "once" body must be in the result.
            logs = collector.logs(logs.size() + 3, 1500);
            assertEquals(1, logs.stream().filter(l -> "twice".equals(l.optString("body"))).count());
            assertEquals(1, logs.stream().filter(l -> "once".equals(l.optString("body"))).count());
        } finally {
            LoggerSetup.pointAt(null);
            collector.stop();
        }
    }
}
