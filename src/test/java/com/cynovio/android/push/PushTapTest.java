/*
 * Tests a tap on the body of a notification. A message is parsed from a data map,
 * PushNotificationIntents builds the tap PendingIntent, and the test starts the component saved in
 * it: ProxyNotificationContentActivity at the runner's level, or NotificationContentIntentService
 * when SDK_INT is forced to Android 11. Either path must notify the CLICK_NOTIFICATION listener
 * and start an activity with the message's clickAction.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.NonNull;

import com.cynovio.android.push.listener.PushListener;
import com.cynovio.android.push.listener.PushListenerManager;
import com.cynovio.android.push.message.CynoVioPushMessage;
import com.cynovio.android.push.notification.content.NotificationContentIntentService;
import com.cynovio.android.push.notification.content.ProxyNotificationContentActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.push.notification.PushNotificationIntents;
import collector.PushServiceZone;
import core.PushClient;
import core.PushConfig;
import listeners.ClickNotificationListener;
import okhttp3.mockwebserver.RecordedRequest;
import parser.RemoteMessageParser;

@RunWith(RobolectricTestRunner.class)
public class PushTapTest extends PushTestSupport {
    /**
     * Read before any test overwrites SDK_INT, so restoreSdk can put it back.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    private final List<CynoVioPushMessage> clicked = new CopyOnWriteArrayList<>();
    private CynoVioPushMessage message;

    @Before
    public void setUp() {
        PushClient.newInstance("FCM", new PushConfig.Builder(app, "app-key").setServiceZone(PushServiceZone.REAL).build());
        PushListenerManager.getInstance().setListener(PushListener.Type.CLICK_NOTIFICATION, new ClickNotificationListener() {
            @Override
            public void onClickNotification(@NonNull CynoVioPushMessage message) {
                clicked.add(message);
            }
        });
        Map<String, String> data = new HashMap<>();
        data.put("title", "Event");
        data.put("messageId", "m-2");
        // clickAction becomes the action of the activity intent started on tap.
        data.put("clickAction", "com.example.OPEN_EVENT");
        data.put("messageDeliveryReceipt", "true");
        data.put("messageDeliveryReceiptData", "{\"msgId\":\"m-2\"}");
        // Parsed directly rather than received, so nothing is posted and the first request the
        // server gets is the OPENED event.
        message = new RemoteMessageParser("FCM", data).parse(app);
    }

    @After
    public void restoreSdk() {
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    @Test
    public void tapReportsOpenedTellsListenerAndSendsContentIntent() throws Exception {
        PendingIntent tap = PushNotificationIntents.createPendingIntent(app, message);
        // At the runner's own level the tap opens an activity.
        assertTrue(shadowOf(tap).isActivityIntent());
        Intent intent = shadowOf(tap).getSavedIntent();
        assertEquals(ProxyNotificationContentActivity.class.getName(), intent.getComponent().getClassName());

        // The proxy activity does its work in onCreate and finishes itself straight away.
        assertTrue(Robolectric.buildActivity(ProxyNotificationContentActivity.class, intent).create().get().isFinishing());

        RecordedRequest event = nextRequest();
        assertEquals("OPENED", new JSONObject(event.getBody().readUtf8()).getString("event"));
        waitFor(() -> clicked.size() == 1);
        assertEquals("m-2", clicked.get(0).getMessageId());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.OPEN_EVENT", started.getAction());
        // The started intent carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void tapUpToAndroid11GoesThroughTheService() throws Exception {
        // Makes the SDK report Android 11 (R); restoreSdk undoes it.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        PendingIntent tap = PushNotificationIntents.createPendingIntent(app, message);
        // At R the tap targets a service instead of an activity.
        assertTrue(shadowOf(tap).isServiceIntent());
        Intent intent = shadowOf(tap).getSavedIntent();
        assertEquals(NotificationContentIntentService.class.getName(), intent.getComponent().getClassName());

        // startCommand with flags 0 and start id 1 delivers the saved intent as an ordinary
        // service start.
        Robolectric.buildService(NotificationContentIntentService.class, intent).create().startCommand(0, 1);
        waitFor(() -> clicked.size() == 1);
        assertEquals("com.example.OPEN_EVENT", shadowOf(app).getNextStartedActivity().getAction());
    }
}
