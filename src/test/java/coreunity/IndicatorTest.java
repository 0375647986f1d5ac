/*
 * Drives DataCollector.collectIndicators against a local LogCollector that uses the key
 * feature-key, with a fresh collector for each test that is stopped afterwards. The first test
 * makes three calls, two of which must send nothing, and checks the fields of the single record
 * that arrives. The second test builds a collector from CollectorType.INDICATOR and expects a
 * MalformedURLException when it tries to send.
 */
package coreunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.os.Build;

import app.collector.CollectorConfig;
import app.collector.DataCollector;

import core.CollectorType;

import logcollector.LogCollector;

import options.CollectionOptions;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.MalformedURLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IndicatorTest {
    private LogCollector collector;

    @Before
    public void setUp() throws Exception {
        collector = new LogCollector(0, "feature-key");
    }

    @After
    public void tearDown() {
        collector.stop();
    }

    @Test
    public void sendsOneRecordOfTheSelectedFields() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The config gives the collector's address, its key and the log type FEATURE, which the
        // record's logType echoes back.
        DataCollector dataCollector = new DataCollector(app, new CollectorConfig(collector.url(), "feature-key", "FEATURE"));

        // Turned off, or its type excluded: nothing is sent.
        dataCollector.collectIndicators(new CollectionOptions(false, null, null), Collections.<String>emptyList());
        // Excluding the collector's own type FEATURE through the third option suppresses this call
        // as well.
        dataCollector.collectIndicators(new CollectionOptions(true, null, Collections.singletonList("FEATURE")),
                Collections.<String>emptyList());
        // Policies name optional fields in any case; an excluded field is left out.
        dataCollector.collectIndicators(new CollectionOptions(true, Arrays.asList("adid", "macAddr"), null),
                Arrays.asList("IP", "macAddr", "unknownPolicy"));

        List<JSONObject> logs = collector.logs(1, 5000);
        // Exactly one record shows that the two earlier calls sent nothing.
        assertEquals(1, logs.size());
        JSONObject log = logs.get(0);
        assertEquals("FEATURE", log.getString("logType"));
        assertEquals("7.0.0", log.getString("toastSDKVersion"));
        assertEquals(Build.MODEL, log.getString("deviceModel"));
        assertEquals(app.getPackageName(), log.getString("appIdentifier"));
        assertEquals("Android", log.getString("platform"));
        // No value: "unknown", except the user id, which is left out.
        assertEquals("unknown", log.getString("tcProjectID"));
        assertTrue(log.has("ip"));
        assertFalse(log.has("adid"));
        assertFalse(log.has("macAddr"));
        assertFalse(log.has("userID"));
        assertFalse(log.has("bthList"));
        assertTrue(log.has("languageCode"));
    }

    @Test
    public void defaultConfigKeepsItsHiddenAddressAndFails() throws Exception {
        // Built from CollectorType.INDICATOR rather than an explicit CollectorConfig, so the
        // collector uses its built-in address, which does not parse as a URL.
        DataCollector dataCollector = new DataCollector(RuntimeEnvironment.getApplication(), CollectorType.INDICATOR);
        try {
            dataCollector.collectIndicators(new CollectionOptions(true, null, null), Collections.<String>emptyList());
            fail();
        } catch (MalformedURLException expected) {
        }
    }
}
