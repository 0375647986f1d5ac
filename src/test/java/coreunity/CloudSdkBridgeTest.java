/*
 * Runs the cloud core against a local log collector. It sets a user id and then the optional
 * policies through CloudSdkBridge, and checks that exactly one INDICATOR record arrives carrying
 * that user id.
 */
package coreunity;

import static org.junit.Assert.assertEquals;

import cloudlogger.LoggerSetup;

import com.pridalio.android.gamebase.CloudSdkBridge;

import core.NhnCloudInit;

import logcollector.LogCollector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudSdkBridgeTest {
    @Test
    public void userAndPoliciesReachTheIndicatorRecord() throws Exception {
        LogCollector collector = new LogCollector(0, "YOUR_INDICATOR_APP_KEY");
        try {
            // The collector address the app sets for the logger (manifest meta-data).
            NhnCloudInit.init(LoggerSetup.pointAt(collector.url()));

            assertEquals("7.0.0", CloudSdkBridge.getVersion());
            // As GamebaseCore.syncAuthAndPolicies calls it after a login.
            CloudSdkBridge.setUserId("user-1");
            // Listing userID as an optional policy is what puts the user id set just above into
            // the indicator record.
            CloudSdkBridge.setOptionalPolicies(Arrays.asList("userID"));

            List<JSONObject> logs = collector.logs(1, 5000);
            assertEquals(1, logs.size());
            assertEquals("INDICATOR", logs.get(0).getString("logType"));
            assertEquals("user-1", logs.get(0).getString("userID"));
        } finally {
            // Stopping the collector in finally frees it even when an assertion fails.
            collector.stop();
        }
    }
}
