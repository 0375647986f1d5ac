package coreunity;

import static org.junit.Assert.assertEquals;

import app.collector.CollectorConfig;

import com.pridalio.android.gamebase.CloudSdkBridge;

import core.NhnCloudInit;

import logcollector.LogCollector;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CloudSdkBridgeTest {
    @Test
    public void userAndPoliciesReachTheIndicatorRecord() throws Exception {
        LogCollector collector = new LogCollector(0, "indicator-key");
        try {
            NhnCloudInit.init(RuntimeEnvironment.getApplication());
            NhnCloudInit.setCollectorConfig(new CollectorConfig(collector.url(), "indicator-key", "INDICATOR"));

            assertEquals("7.0.0", CloudSdkBridge.getVersion());
            // As GamebaseCore.syncAuthAndPolicies calls it after a login.
            CloudSdkBridge.setUserId("user-1");
            CloudSdkBridge.setOptionalPolicies(Arrays.asList("userID"));

            List<JSONObject> logs = collector.logs(1, 5000);
            assertEquals(1, logs.size());
            assertEquals("INDICATOR", logs.get(0).getString("logType"));
            assertEquals("user-1", logs.get(0).getString("userID"));
        } finally {
            NhnCloudInit.setCollectorConfig(null);
            collector.stop();
        }
    }
}
