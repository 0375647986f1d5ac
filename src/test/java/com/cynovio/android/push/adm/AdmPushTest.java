/*
 * Covers the ADM push type. Registering through PushClient sends the ADM library's registration id
 * to the server, the registration broadcast is queued as a job for AmazonMessageHandler, a message
 * passed to that handler is posted as a notification, and callbacks waiting in
 * PendingTokenRequests get the outcome of a registration or a registration error.
 */
package com.cynovio.android.push.adm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.amazon.device.messaging.ADM;
import com.cynovio.android.push.PushTestSupport;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import amazon.PendingTokenRequests;
import collector.PushServiceZone;
import core.PushClient;
import core.PushConfig;
import core.PushResult;
import core.TokenCallback;
import core.TokenInfo;
import core.TokenRegisterCallback;

@RunWith(RobolectricTestRunner.class)
public class AdmPushTest extends PushTestSupport {

    @Test
    public void admTokenIsRegisteredAndMessagesArePosted() throws Exception {
        final AtomicReference<TokenInfo> info = new AtomicReference<>();
        PushClient client = PushClient.newInstance("ADM", new PushConfig.Builder(app, "app-key")
                .setServiceZone(PushServiceZone.REAL).build());
        // A null agreement still lets registration complete and send the token.
        client.registerToken(app, null, new TokenRegisterCallback() {
            @Override
            public void onComplete(@NonNull PushResult pushType, TokenInfo tokenInfo) {
                info.set(tokenInfo);
            }
        });
        waitFor(() -> info.get() != null);
        // The id the ADM library reports must be the token returned and sent.
        String id = new ADM(app).getRegistrationId();
        assertEquals(id, info.get().getToken());
        JSONObject body = new JSONObject(nextRequest().getBody().readUtf8());
        assertEquals("ADM", body.getString("pushType"));
        assertEquals(id, body.getString("token"));

        // The registration broadcast reached the ADM receiver, which queued it for the job handler.
        shadowOf(Looper.getMainLooper()).idle();
        List<JobInfo> jobs = ((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getAllPendingJobs();
        // The first pending job targets AmazonMessageHandler and carries the id under
        // registration_id in its transient extras.
        assertEquals(AmazonMessageHandler.class.getName(), jobs.get(0).getService().getClassName());
        assertEquals(id, jobs.get(0).getTransientExtras().getString("registration_id"));

        // A message through the job handler is posted like an FCM one.
        new AmazonMessageHandler().onMessage(app, new Intent("com.amazon.device.messaging.intent.RECEIVE")
                .putExtra("title", "From ADM").putExtra("body", "Hi"));
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals("From ADM", posted.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void waitingTokenRequestsGetTheRegistrationResult() throws Exception {
        final AtomicReference<PushResult> result = new AtomicReference<>();
        final AtomicReference<String> token = new AtomicReference<>();
        TokenCallback callback = new TokenCallback() {
            @Override
            public void onTokenReceived(@NonNull PushResult pushType, String received) {
                result.set(pushType);
                token.set(received);
            }
        };
        // The callback waits in PendingTokenRequests until a registration outcome arrives.
        PendingTokenRequests.getInstance().add(callback);
        // The legacy handler's onRegistered answers the waiting callback with success and the id
        // "amzn-id".
        new AmazonMessageLegacyHandler().onRegistered("amzn-id");
        waitFor(() -> result.get() != null);
        assertTrue(result.get().isSuccess());
        assertEquals("amzn-id", token.get());

        // Cleared so waitFor waits for the second answer, not the first.
        result.set(null);
        PendingTokenRequests.getInstance().add(callback);
        // A registration error answers the waiting callback with TOKEN_FAILED.
        new AmazonMessageHandler().onRegistrationError(app, "SERVICE_NOT_AVAILABLE");
        waitFor(() -> result.get() != null);
        assertEquals(PushResult.TOKEN_FAILED, result.get().getCode());
        // The error answer wrote null over the "amzn-id" from the first answer.
        assertNull(token.get());
    }
}
