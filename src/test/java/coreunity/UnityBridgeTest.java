/*
 * Exercises the JSON request bridge used from Unity. Each request is a message with a uri, a
 * header carrying a transaction id and a callback, and a payload, sent through
 * CynoVioUnityPlugin.request, whose reply body is checked. Answers also go to
 * UnityPlayer.sentMessages as object name, method name and JSON text, and the first test counts
 * them. The second test covers error codes for a missing transaction id or an unknown uri. It also
 * registers an action on a templated uri to check how path variables are matched and extracted.
 */
package coreunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.cynovio.android.unity.core.CommonPluginResultCode;
import com.cynovio.android.unity.core.CynoVioUnityPlugin;
import com.cynovio.android.unity.core.CynoVioUnityRequest;
import com.cynovio.android.unity.core.NativeMessage;
import com.cynovio.android.unity.core.UnityAction;
import com.cynovio.android.unity.core.UnityActionRegistry;
import com.cynovio.android.unity.core.uri.CynoVioUnityUri;
import com.unity3d.player.UnityPlayer;

import core.NhnCloudInit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * Builds the message with the callback CloudPlugin.OnAnswer and returns only the body of the
     * synchronous reply. transactionId is left out when it is null so the missing-id case can be
     * sent.
     */
    private static JSONObject request(String uri, String transactionId, JSONObject payload) throws Exception {
        JSONObject header = new JSONObject()
                .put("callback", new JSONObject().put("objectName", "CloudPlugin").put("methodName", "OnAnswer"));
        if (transactionId != null) {
            header.put("transactionId", transactionId);
        }
        String message = new JSONObject().put("uri", uri).put("header", header).put("payload", payload).toString();
        return new JSONObject(CynoVioUnityPlugin.request(message)).getJSONObject("body");
    }

    @Test
    public void coreActionsAnswerThroughUnitySendMessage() throws Exception {
        // A live activity is set as Unity's current one. Clearing sentMessages keeps messages from
        // earlier tests out of the count of seven below.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.sentMessages.clear();

        assertTrue(request("cynovio://core/initialize", "t1", null).getBoolean("isSuccessful"));
        assertNotNull(NhnCloudInit.getContext());
        String[] sent = null;
        for (String[] message : UnityPlayer.sentMessages) {
            // Keeps the last message sent to CloudPlugin.OnAnswer, which is the answer to the
            // initialize request just made.
            sent = "CloudPlugin".equals(message[0]) && "OnAnswer".equals(message[1]) ? message : sent;
        }
        JSONObject answer = new JSONObject(sent[2]);
        // The callback answer carries the request's transaction id back, so the caller can pair
        // each answer with its request.
        assertEquals("t1", answer.getJSONObject("header").getString("transactionId"));
        assertEquals(CommonPluginResultCode.SUCCESS.getCode(), answer.getJSONObject("body").getInt("resultCode"));

        request("cynovio://core/setUserId", "t2", new JSONObject().put("userId", "unity-user"));
        assertEquals("unity-user", request("cynovio://core/getUserId", "t3", null).getString("userId"));
        request("cynovio://core/setDebugMode", "t4", new JSONObject().put("debugMode", true));
        assertTrue(request("cynovio://core/isDebugMode", "t5", null).getBoolean("debugMode"));
        request("cynovio://core/setDebugMode", "t6", new JSONObject().put("debugMode", false));
        assertFalse(NhnCloudInit.isDebugMode());
        assertTrue(request("cynovio://core/setOptionalPolicies", "t7",
                new JSONObject().put("policies", new JSONArray().put("userID"))).getBoolean("isSuccessful"));
        int answers = 0;
        for (String[] message : UnityPlayer.sentMessages) {
            answers += "CloudPlugin".equals(message[0]) ? 1 : 0;
        }
        // Seven requests, t1 to t7, were sent, so seven CloudPlugin messages means every action
        // answered through the callback exactly once.
        assertEquals(7, answers);
    }

    @Test
    public void errorAnswersAndTemplatedUris() throws Exception {
        // No transaction id, an unknown uri: error answers.
        JSONObject noTransaction = request("cynovio://core/getUserId", null, null);
        assertFalse(noTransaction.getBoolean("isSuccessful"));
        // Without a transaction id the request is refused as INVALID_MESSAGE, even though
        // getUserId is a known action.
        assertEquals(CommonPluginResultCode.INVALID_MESSAGE.getCode(), noTransaction.getInt("resultCode"));
        assertEquals(CommonPluginResultCode.ACTION_NOT_FOUND.getCode(),
                request("cynovio://core/nothing", "t1", null).getInt("resultCode"));

        // A templated action answers every uri of its shape, with its path variables.
        UnityActionRegistry.registerAction(new UnityAction() {
            @Override
            protected CynoVioUnityUri getUri() {
                // Each braced segment is a path variable, so this template matches any test path
                // of exactly three segments whose middle one is user.
                return new CynoVioUnityUri("cynovio://test/{group}/user/{id}");
            }

            @NonNull
            @Override
            protected NativeMessage action(@NonNull CynoVioUnityRequest request) {
                return NativeMessage.newBuilder(request)
                        .put("group", request.getPathVariable("group"))
                        .put("id", request.getPathVariable("id"))
                        .build();
            }
        });
        JSONObject templated = request("cynovio://test/a/user/42", "t2", null);
        assertEquals("a", templated.getString("group"));
        assertEquals("42", templated.getString("id"));
        // A path one segment short does not match the template, so no action is found.
        assertEquals(CommonPluginResultCode.ACTION_NOT_FOUND.getCode(),
                request("cynovio://test/a/user", "t3", null).getInt("resultCode"));
        // A literal segment that differs, member instead of user, likewise matches nothing.
        assertEquals(CommonPluginResultCode.ACTION_NOT_FOUND.getCode(),
                request("cynovio://test/a/member/42", "t4", null).getInt("resultCode"));
        CynoVioUnityUri uri = new CynoVioUnityUri("cynovio://test/{group}/user/{id}");
        assertEquals(2, uri.getVariablesCount());
        // An empty segment cannot fill a variable: the double slash leaves group empty, and the
        // match returns null.
        assertNull(uri.getPathVariables("cynovio://test//user/42"));
    }
}
