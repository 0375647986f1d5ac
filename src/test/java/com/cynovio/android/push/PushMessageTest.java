/*
 * Feeds FCM data messages through FirebaseMessageReceiver and checks three results together: the
 * notification posted to NotificationManager (title, text, badge number, channel, actions, style,
 * group), the RECEIVED analytics request the local PushServer records, and the RECEIVE_MESSAGE
 * listener call. The listener records each message with its foreground flag and whether it ran on
 * the main looper, so thread as well as content can be asserted. Foreground state and manifest
 * meta-data come from PushTestSupport; resetSingletons has to run before new meta-data can take
 * effect, since the cached singletons keep what they first read.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.cynovio.android.push.fcm.FirebaseMessageReceiver;
import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import collector.PushServiceZone;
import core.PushClient;
import core.PushConfig;
import listeners.ReceiveMessageListener;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest extends PushTestSupport {
    /**
     * Each entry is {message, isForeground, calledOnMainLooper}; the tests read positions 0, 1 and
     * 2.
     */
    private final List<Object[]> received = new CopyOnWriteArrayList<>();
    private NotificationManager notificationManager;

    @Before
    public void setUp() {
        PushClient.newInstance("FCM", new PushConfig.Builder(app, "app-key").setServiceZone(PushServiceZone.REAL).build());
        notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        PushListenerManager.getInstance().setListener(PushListener.Type.RECEIVE_MESSAGE, new ReceiveMessageListener() {
            @Override
            public void onReceiveMessage(@NonNull CynoVioPushMessage message, boolean isForeground) {
                // Comparing the current looper with the main one records whether the callback ran
                // on the main thread.
                received.add(new Object[]{message, isForeground, Looper.myLooper() == Looper.getMainLooper()});
            }
        });
    }

    private void receive(Bundle data) {
        // Every test message gets a sender id in "from", as an FCM delivery carries one.
        data.putString("from", "sender-1");
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    @Test
    public void receivedMessageIsPostedReportedAndHeard() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "Event");
        data.putString("body", "Double gold today");
        data.putString("messageId", "m-1");
        // The badge arrives as the string "3" and must show up as notification.number 3.
        data.putString("badge", "3");
        data.putString("messageDeliveryReceipt", "true");
        data.putString("messageDeliveryReceiptData", "{\"msgId\":\"m-1\"}");
        // Three buttons, the last with the unknown buttonType NOPE; only the two known types
        // should become actions.
        data.putString("richMessage", "{\"buttons\":[{\"buttonType\":\"REPLY\",\"name\":\"Answer\",\"hint\":\"Say\"},"
                + "{\"buttonType\":\"OPEN_URL\",\"name\":\"Open\",\"link\":\"https://example.org/e\"},"
                + "{\"buttonType\":\"NOPE\",\"name\":\"Dropped\"}]}");
        receive(data);

        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("Event", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Double gold today", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, notification.number);
        // The channel name defaults to the app's label from its ApplicationInfo.
        assertTrue(notification.getChannelId().startsWith("TOAST-"));
        assertEquals(app.getApplicationInfo().loadLabel(app.getPackageManager()).toString(),
                notificationManager.getNotificationChannel(notification.getChannelId()).getName().toString());
        // NOPE was dropped, so two actions, not three.
        assertEquals(2, notification.actions.length);
        assertEquals("Answer", notification.actions[0].title.toString());
        // The REPLY button carries one RemoteInput for the typed answer.
        assertEquals(1, notification.actions[0].getRemoteInputs().length);
        assertEquals("Open", notification.actions[1].title.toString());

        RecordedRequest event = nextRequest();
        // The app key is part of the path and the zone goes in the query in lower case: REAL
        // becomes zone=real.
        assertEquals("/analytics/app-key?zone=real", event.getPath());
        JSONObject body = new JSONObject(event.getBody().readUtf8());
        assertEquals("RECEIVED", body.getString("event"));
        // The receipt data is sent as a JSON object, not as the string it arrived in.
        assertEquals("m-1", body.getJSONObject("messageDeliveryReceiptData").getString("msgId"));

        waitFor(() -> received.size() == 1);
        assertEquals("m-1", ((CynoVioPushMessage) received.get(0)[0]).getMessageId());
        // setUpPush marked the process CACHED, so isForeground is false; the third field shows the
        // listener ran on the main looper.
        assertFalse((Boolean) received.get(0)[1]);
        assertTrue((Boolean) received.get(0)[2]);
    }

    @Test
    public void foregroundAndManifestDefaultsDecideTheNotification() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "Hello");
        receive(data);
        // The first, background delivery posts one notification; its channel id is kept to check
        // that a later rename reuses the same channel.
        String channelId = shadowOf(notificationManager).getAllNotifications().get(0).getChannelId();

        // In the foreground nothing is shown unless the options allow it; the listener still hears it.
        setForeground(true);
        receive(data);
        // Still one: the foreground delivery was not posted, yet the listener got it with
        // isForeground true.
        assertEquals(1, shadowOf(notificationManager).getAllNotifications().size());
        waitFor(() -> received.size() == 2);
        assertTrue((Boolean) received.get(1)[1]);

        // Manifest meta-data: a new default channel name (the channel keeps its id), foreground display, no badge.
        resetSingletons();
        putMetaData("com.pridalio.sdk.push.notification.default_channel_name", "Game news");
        // Integer meta-data: 1 turns foreground display on and the badge line below uses 0 to turn
        // badges off; the app is still in the foreground, so this delivery is posted.
        putMetaData("com.pridalio.sdk.push.notification.foreground_enabled", 1);
        putMetaData("com.pridalio.sdk.push.notification.badge_enabled", 0);
        data.putString("badge", "5");
        receive(data);
        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(2, posted.size());
        Notification notification = posted.get(1);
        // Same id with the new name "Game news": the existing channel is renamed in place.
        assertEquals(channelId, notification.getChannelId());
        assertEquals("Game news", notificationManager.getNotificationChannel(channelId).getName().toString());
        // A badge of 5 was sent, but badges are off, so number stays 0.
        assertEquals(0, notification.number);
    }

    @Test
    public void largeIconAndPictureArePostedWithTheBigPictureStyle() throws Exception {
        Bundle data = new Bundle();
        data.putString("title", "Raid");
        data.putString("body", "The boss is here");
        data.putString("richMessage", "{\"largeIcon\":{\"source\":\"gamebase_community_close_button_image\"},"
                + "\"media\":{\"mediaType\":\"IMAGE\",\"source\":\"appleid_login_close_button\"}}");
        receive(data);

        // Waits rather than asserting at once, since the notification may only be posted after the
        // icon and picture are loaded.
        waitFor(() -> shadowOf(notificationManager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertTrue(notification.getLargeIcon() != null);
        // IMAGE media selects BigPictureStyle, recorded by class name under EXTRA_TEMPLATE.
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        // Either key is accepted, as newer platform levels keep the picture under
        // EXTRA_PICTURE_ICON.
        assertTrue(notification.extras.containsKey(Notification.EXTRA_PICTURE) || notification.extras.containsKey(Notification.EXTRA_PICTURE_ICON));
    }

    @Test
    public void richMessageGroupAndHtmlStyleAreApplied() {
        Bundle data = new Bundle();
        data.putString("title", "<b>Boss</b> appears");
        data.putString("style", "{\"useHtmlStyle\":true}");
        // VIDEO media and an empty largeIcon source must not stop the message from posting; the
        // group key "raid" with a description also brings a summary notification.
        data.putString("richMessage", "{\"group\":{\"key\":\"raid\",\"description\":\"Raid news\"},"
                + "\"media\":{\"mediaType\":\"VIDEO\",\"source\":\"v.mp4\"},\"largeIcon\":{\"source\":\"\"}}");
        receive(data);

        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        // Two notifications: the message itself and its group summary.
        assertEquals(2, posted.size());
        // The summary id is the group key's hashCode with the top four bits cleared by 0xFFFFFFF,
        // so it is never negative whatever the hash.
        Notification summary = shadowOf(notificationManager).getNotification("raid".hashCode() & 0xFFFFFFF);
        assertTrue((summary.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
        assertEquals("Raid news", summary.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Picks the child whichever order the two were posted in.
        Notification child = posted.get(0) == summary ? posted.get(1) : posted.get(0);
        assertEquals("raid", child.getGroup());
        // useHtmlStyle renders the title as HTML, so "<b>Boss</b> appears" shows as "Boss
        // appears".
        assertEquals("Boss appears", child.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void buttonsThatAreNotAnArrayAndADisabledBadgeAreHandled() {
        // Meta-data with the badge off: the new default channel shows no badge.
        putMetaData("com.pridalio.sdk.push.notification.badge_enabled", 0);
        Bundle data = new Bundle();
        data.putString("title", "Hi");
        // buttons is JSON null rather than an array; the message must still post, just without
        // actions.
        data.putString("richMessage", "{\"buttons\":null}");
        receive(data);

        List<Notification> posted = shadowOf(notificationManager).getAllNotifications();
        assertEquals(1, posted.size());
        // With no buttons added, actions stays null rather than an empty array.
        assertEquals(null, posted.get(0).actions);
        assertFalse(notificationManager.getNotificationChannel(posted.get(0).getChannelId()).canShowBadge());
    }
}
