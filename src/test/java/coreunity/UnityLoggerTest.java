/*
 * Drives the logger module of the Unity bridge against a local LogCollector. Initialize, a user
 * field, a warn log and a crash report are sent as bridge requests, and the collector must receive
 * exactly two records. A listener set through the bridge must also deliver an onSuccess event for
 * the warn log back through UnityPlayer.sentMessages.
 */
package coreunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.cynovio.android.unity.core.CynoVioUnityPlugin;
import com.unity3d.player.UnityPlayer;

import cloudlogger.LoggerSetup;
import logcollector.LogCollector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityLoggerTest {
    private static JSONObject request(String uri, String payload) throws Exception {
        // The message is assembled as raw text, so payload must already be valid JSON. Every
        // request uses transaction id t and the Logger.OnLog callback.
        String message = "{\"uri\":\"" + uri + "\",\"header\":{\"transactionId\":\"t\",\"callback\":"
                + "{\"objectName\":\"Logger\",\"methodName\":\"OnLog\"}},\"payload\":" + payload + "}";
        return new JSONObject(CynoVioUnityPlugin.request(message)).getJSONObject("body");
    }

    @Test
    public void loggerModuleActionsSendThroughTheLogger() throws Exception {
        LogCollector collector = new LogCollector(0, "unity-logger-key");
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UnityPlayer.currentActivity = activity;
            LoggerSetup.pointAt(collector.url());

            // Initialize without an appKey fails. The second call gives the collector's key and
            // turns the crash reporter off.
            assertFalse(request("cynovio://logger/initialize", "{}").getBoolean("isSuccessful"));
            assertTrue(request("cynovio://logger/initialize",
                    "{\"appKey\":\"unity-logger-key\",\"enableCrashReporter\":false}").getBoolean("isSuccessful"));
            assertTrue(request("cynovio://logger/isInitialized", "{}").getBoolean("isInitialized"));
            request("cynovio://logger/setLoggerListener", "{}");
            request("cynovio://logger/setUserField", "{\"field\":\"stage\",\"value\":\"3\"}");
            // LOUD is no log level, so this request fails and produces no record, while lower-case
            // warn is accepted and logged as WARN.
            assertFalse(request("cynovio://logger/log/LOUD", "{\"message\":\"x\"}").getBoolean("isSuccessful"));
            assertTrue(request("cynovio://logger/log/warn",
                    "{\"message\":\"hello\",\"userFields\":{\"k\":\"v\"}}").getBoolean("isSuccessful"));
            request("cynovio://logger/report", "{\"message\":\"boom\",\"stackTrace\":\"at Game.Update()\"}");

            List<JSONObject> logs = collector.logs(2, 5000);
            assertEquals(2, logs.size());
            JSONObject log = logs.get(0);
            assertEquals("WARN", log.getString("logLevel"));
            assertEquals("hello", log.getString("body"));
            // The record holds both the per-call field k and the user field stage set earlier.
            assertEquals("v", log.getString("k"));
            assertEquals("3", log.getString("stage"));
            assertEquals("boom", logs.get(1).getString("body"));
            // The report keeps its message as body and carries non-empty dmpData.
            assertTrue(logs.get(1).getString("dmpData").length() > 0);
            // The listener's events reach the Unity callback of the request that set it.
            long end = System.currentTimeMillis() + 5000;
            String event = null;
            while (event == null && System.currentTimeMillis() < end) {
                // The scan holds the list's lock. Polling every 20 ms for up to five seconds gives
                // the event time to arrive after the records.
                synchronized (UnityPlayer.sentMessages) {
                    for (String[] sent : UnityPlayer.sentMessages) {
                        if (sent[2].contains("\"event\":\"onSuccess\"") && sent[2].contains("hello")) {
                            event = sent[2];
                        }
                    }
                }
                Thread.sleep(20);
            }
            assertTrue(event != null);
        } finally {
            collector.stop();
        }
    }
}
