/*
 * Drives notification buttons end to end. An FCM data message goes through
 * FirebaseMessageReceiver, the posted notification's action PendingIntents are read back, and each
 * saved Intent is delivered by hand to its target, either NotificationActionReceiver or
 * ProxyNotificationActionActivity. A RECEIVE_ACTION listener collects the resulting PushAction
 * objects, and the local PushServer shows which buttons send an OPENED analytics event. The target
 * chosen for OPEN_URL depends on Build.VERSION.SDK_INT, so some tests overwrite that static field
 * and an @After hook puts the captured value back.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.RemoteInput;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cynovio.android.push.fcm.FirebaseMessageReceiver;
import com.cynovio.android.push.listener.PushAction;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.notification.action.NotificationActionReceiver;
import com.cynovio.android.push.notification.action.ProxyNotificationActionActivity;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import collector.PushServiceZone;
import core.PushClient;
import core.PushConfig;
import listeners.ReceiveActionListener;

@RunWith(RobolectricTestRunner.class)
public class PushActionTest extends PushTestSupport {
    /**
     * Read when the test instance is built, before any test overwrites SDK_INT, so restoreSdk can
     * put back the runner's real level for later tests.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * The listener may be called off the test thread while waitFor polls the size, so the list has
     * to allow adding and reading at the same time.
     */
    private final List<PushAction> actions = new CopyOnWriteArrayList<>();
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        // JUnit runs the superclass @Before first, so the earlier clients are already cleared and
        // the server URL meta-data already points at the local PushServer when this client is
        // made.
        PushClient.newInstance("FCM", new PushConfig.Builder(app, "app-key").setServiceZone(PushServiceZone.REAL).build());
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // setUpPush cleared every listener type, so this RECEIVE_ACTION listener is the only one
        // heard in these tests.
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_ACTION, new ReceiveActionListener() {
            @Override
            public void onReceiveAction(@NonNull PushAction action) {
                actions.add(action);
            }
        });
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    /**
     * Default buttons by position: 0 is REPLY, 1 is OPEN_URL with a link, 2 is DISMISS; the tests
     * address notification.actions by these indexes.
     */
    private Notification receive() {
        return receive("[{\"buttonType\":\"REPLY\",\"name\":\"Answer\"},"
                + "{\"buttonType\":\"OPEN_URL\",\"name\":\"Open\",\"link\":\"https://example.org/q\"},"
                + "{\"buttonType\":\"DISMISS\",\"name\":\"Later\"}]");
    }

    private Notification receive(String buttons) {
        Bundle data = new Bundle();
        data.putString("title", "Quest");
        // With the delivery receipt on, arrival sends a RECEIVED event and button presses send
        // OPENED events, both carrying the receipt data.
        data.putString("messageDeliveryReceipt", "true");
        data.putString("messageDeliveryReceiptData", "{\"msgId\":\"m-3\"}");
        data.putString("richMessage", "{\"buttons\":" + buttons + "}");
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(data));
        // Takes the last posted notification, so a test that receives more than once reads the
        // newest.
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        return posted.get(posted.size() - 1);
    }

    /**
     * Returns the Intent saved inside the button's PendingIntent; the tests then hand it to the
     * receiver or activity themselves.
     */
    private static Intent intentOf(Notification notification, int button) {
        PendingIntent pendingIntent = notification.actions[button].actionIntent;
        return shadowOf(pendingIntent).getSavedIntent();
    }

    @Test
    public void buttonsReachTheActionListener() throws Exception {
        Notification notification = receive();
        // size() counts notifications still shown: 1 before any button, back to 0 once REPLY
        // handles it.
        assertEquals(1, shadowOf(notificationManager).size());
        // nextRequest takes requests in arrival order, so the first is the RECEIVED receipt and
        // each later call matches the next button that reports.
        assertEquals("RECEIVED", new JSONObject(nextRequest().getBody().readUtf8()).getString("event"));

        // REPLY: the typed text comes from the RemoteInput results.
        Intent reply = intentOf(notification, 0);
        Bundle results = new Bundle();
        // Acts as the system would when the user types a reply: the text is stored under the
        // RemoteInput's own result key, and addResultsToIntent puts it where RemoteInput results
        // are read from.
        results.putCharSequence(notification.actions[0].getRemoteInputs()[0].getResultKey(), "on my way");
        RemoteInput.addResultsToIntent(notification.actions[0].getRemoteInputs(), reply, results);
        new NotificationActionReceiver().onReceive(app, reply);
        assertEquals("OPENED", new JSONObject(nextRequest().getBody().readUtf8()).getString("event"));
        waitFor(() -> actions.size() == 1);
        assertEquals(PushAction.ActionType.REPLY, actions.get(0).getActionType());
        assertEquals("on my way", actions.get(0).getUserText().toString());
        // Handling REPLY removed the notification.
        assertEquals(0, shadowOf(notificationManager).size());

        // OPEN_URL from Android 12: the proxy activity sends the link's activity intent.
        Intent open = intentOf(notification, 1);
        // At the runner's own SDK level, OPEN_URL targets the proxy activity, not the receiver.
        assertEquals(ProxyNotificationActionActivity.class.getName(), open.getComponent().getClassName());
        // Creating the activity is enough: by the end of onCreate the action is reported, the
        // ACTION_VIEW intent is started and the OPENED event is on its way, as the next checks
        // show.
        Robolectric.buildActivity(ProxyNotificationActionActivity.class, open).create();
        waitFor(() -> actions.size() == 2);
        assertEquals(PushAction.ActionType.OPEN_URL, actions.get(1).getActionType());
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/q", view.getDataString());
        assertEquals("OPENED", new JSONObject(nextRequest().getBody().readUtf8()).getString("event"));

        // DISMISS: heard, but no analytics.
        new NotificationActionReceiver().onReceive(app, intentOf(notification, 2));
        waitFor(() -> actions.size() == 3);
        assertEquals(PushAction.ActionType.DISMISS, actions.get(2).getActionType());
        // No request within 200 ms shows DISMISS sent no analytics; takeRequest returns null on
        // timeout.
        assertNull(server.takeRequest(200));
    }

    @Test
    public void openUrlUpToAndroid11OpensTheLinkFromTheReceiver() throws Exception {
        // Makes the SDK report Android 11 (R); restoreSdk undoes it after the test.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        Intent open = intentOf(receive(), 1);
        assertEquals(NotificationActionReceiver.class.getName(), open.getComponent().getClassName());
        new NotificationActionReceiver().onReceive(app, open);
        waitFor(() -> actions.size() == 1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals("https://example.org/q", view.getDataString());
        // The link is started from a receiver's context rather than an activity, which Android
        // only allows with FLAG_ACTIVITY_NEW_TASK.
        assertTrue((view.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void openAppStartsTheLaunchActivity() throws Exception {
        // The test app has no launcher activity: give it one.
        ComponentName main = new ComponentName(app, "com.example.game.MainActivity");
        // A MAIN intent filter with the LAUNCHER category makes MainActivity the app's launch
        // activity, which OPEN_APP is then expected to start.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);

        // A single OPEN_APP button, so it is action 0.
        Intent open = intentOf(receive("[{\"buttonType\":\"OPEN_APP\",\"name\":\"Play\"}]"), 0);
        Robolectric.buildActivity(ProxyNotificationActionActivity.class, open).create();
        waitFor(() -> actions.size() == 1);
        assertEquals(PushAction.ActionType.OPEN_APP, actions.get(0).getActionType());
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        // OPEN_APP also removes the notification.
        assertEquals(0, shadowOf(notificationManager).size());
    }
}
