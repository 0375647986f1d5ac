/*
 * Checks token registration through PushClient.registerToken. A successful FCM registration sends
 * the token with the config's app key, zone, user and agreement to /tokens and saves it in
 * PushSettings, and a later onNewToken registers again from those saved settings. register builds
 * a fresh client on every call and pumps the main looper until its callback fires, so one test can
 * try several failing setups in turn.
 */
package com.cynovio.android.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.annotation.NonNull;

import com.cynovio.android.push.fcm.FirebaseMessageReceiver;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

import collector.PushServiceZone;
import core.PushAgreement;
import core.PushClient;
import core.PushConfig;
import core.PushResult;
import core.TokenInfo;
import core.TokenRegisterCallback;
import okhttp3.mockwebserver.RecordedRequest;
import settings.PushSettings;

@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest extends PushTestSupport {
    /**
     * Written by the callback and read by waitFor on the test thread.
     */
    private final AtomicReference<PushResult> result = new AtomicReference<>();
    private final AtomicReference<TokenInfo> info = new AtomicReference<>();

    private void register(String pushType, String appKey) throws Exception {
        // Cleared first so waitFor waits for this call's result, not one left by an earlier call.
        result.set(null);
        PushClient client = PushClient.newInstance(pushType, new PushConfig.Builder(app, appKey)
                .setServiceZone(PushServiceZone.ALPHA).setUserId("user-1").setDeviceId("device-1").build());
        // The first agreement flag is the one that appears as pushEnabled true in the request
        // body.
        client.registerToken(app, new PushAgreement(true, false, false), new TokenRegisterCallback() {
            @Override
            public void onComplete(@NonNull PushResult pushType, TokenInfo tokenInfo) {
                result.set(pushType);
                info.set(tokenInfo);
            }
        });
        waitFor(() -> result.get() != null);
    }

    @Test
    public void registersFcmTokenAndRegistersAgainOnRefresh() throws Exception {
        // The token Firebase hands out in the test, read up front so the registered and saved
        // values can be compared with it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        register("FCM", "app-key");

        assertTrue(result.get().getMessage(), result.get().isSuccess());
        assertEquals(token, info.get().getToken());
        assertEquals("user-1", info.get().getUserId());
        RecordedRequest request = nextRequest();
        assertEquals("/tokens", request.getPath());
        JSONObject body = new JSONObject(request.getBody().readUtf8());
        assertEquals("app-key", body.getString("appKey"));
        // The ALPHA zone is sent as "alpha".
        assertEquals("alpha", body.getString("serviceZone"));
        assertEquals("FCM", body.getString("pushType"));
        assertEquals(token, body.getString("token"));
        assertTrue(body.getJSONObject("agreement").getBoolean("pushEnabled"));
        assertEquals(token, PushSettings.getInstance(app).getSavedToken(app, "FCM"));

        // A token refresh registers again, with the saved token as the old one, from the saved settings.
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onNewToken(token);
        RecordedRequest again = nextRequest();
        JSONObject refreshed = new JSONObject(again.getBody().readUtf8());
        assertEquals(token, refreshed.getString("oldToken"));
        assertEquals("user-1", refreshed.getString("userId"));
        assertEquals("device-1", refreshed.getString("deviceId"));
    }

    @Test
    public void refusesMissingAppKeyUnknownServiceAndUnreachableServer() throws Exception {
        // An empty app key fails as NOT_INITIALIZED with no TokenInfo.
        register("FCM", "");
        assertEquals(PushResult.NOT_INITIALIZED, result.get().getCode());
        assertNull(info.get());

        // A push type other than the supported ones fails as UNAVAILABLE_SERVICE.
        register("OTHER", "app-key");
        assertEquals(PushResult.UNAVAILABLE_SERVICE, result.get().getCode());

        // Points the server URL at an address where nothing in the test listens, so registration
        // fails as SERVER_ERROR and no token is saved.
        putMetaData("com.pridalio.sdk.push.server_url", "http://127.0.0.1:1");
        register("FCM", "app-key");
        assertEquals(PushResult.SERVER_ERROR, result.get().getCode());
        assertNull(PushSettings.getInstance(app).getSavedToken(app, "FCM"));
    }
}
