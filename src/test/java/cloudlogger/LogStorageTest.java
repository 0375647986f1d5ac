/*
 * Tests the on-disk log store through its singleton, which keeps one directory per store name
 * under the app's files directory. Small batches saved under one name are merged into one file and
 * load back as one batch carrying the first batch's ID. Large batches take a file each, named by
 * batch ID with a .tlog suffix, and once there are more than one hundred the oldest file is
 * removed. Record values are rewritten on save into forms the store can keep. Each test uses its
 * own store name, so batches from one test never show up in another.
 */
package cloudlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cynovio.android.logger.LogBatch;
import com.cynovio.android.logger.LogData;
import com.cynovio.android.logger.storage.LogStorageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LogStorageTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final LogStorageManager storage = LogStorageManager.getInstance();

    /**
     * A batch holding one record whose body is the given text.
     */
    private static LogBatch batch(String body) {
        LogData data = new LogData();
        data.setBody(body);
        return new LogBatch(Collections.singletonList(data));
    }

    private static String repeat(char c, int n) {
        // new char[n] starts filled with '\0', so replacing that gives n copies of c.
        return new String(new char[n]).replace('\0', c);
    }

    @Test
    public void smallBatchesShareAFileAndReadBackInOrder() throws Exception {
        LogBatch first = batch("one");
        storage.save(context, "store-merge", first);
        storage.save(context, "store-merge", batch("two"));
        File dir = new File(context.getFilesDir(), "cynovio/logger/store-merge");
        assertEquals(1, dir.list().length);

        LogBatch loaded = storage.load(context, "store-merge");
        assertEquals(first.getBatchId(), loaded.getBatchId());
        assertEquals(2, loaded.size());
        assertEquals("one", loaded.get(0).getBody());
        assertEquals("two", loaded.get(1).getBody());
        // Deleting the loaded merged batch removes both records at once and leaves the directory
        // empty.
        assertTrue(storage.delete(context, "store-merge", loaded));
        assertNull(storage.load(context, "store-merge"));
        assertEquals(0, dir.list().length);
    }

    @Test
    public void largeBatchesTakeOwnFilesAndOldestIsTrimmedPastOneHundred() throws Exception {
        // Each body is over 21000 characters, large enough that every batch gets its own file.
        String big = repeat('x', 21000);
        LogBatch oldest = batch(big + "0");
        storage.save(context, "store-trim", oldest);
        for (int i = 1; i <= 100; i++) {
            // 101 batches in all, with suffixes 0 to 100. 100 files remain, the one with suffix 0
            // is gone, and load returns the next oldest, suffix 1, first.
            storage.save(context, "store-trim", batch(big + i));
        }
        File dir = new File(context.getFilesDir(), "cynovio/logger/store-trim");
        assertEquals(100, dir.list().length);
        assertFalse(new File(dir, oldest.getBatchId() + ".tlog").exists());
        assertEquals(big + "1", storage.load(context, "store-trim").get(0).getBody());
    }

    @Test
    public void recordValuesAreSanitizedSoEveryRecordCanBeKept() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("flag", true);
        values.put("thing", new Object() {
            @Override
            public String toString() {
                return "thing";
            }
        });
        // The same map goes in under two keys. With a leading underscore it stays a map; without
        // one it is stored as its text "{k=1}", as the asserts show.
        values.put("_extra", Collections.singletonMap("k", 1));
        values.put("extra", Collections.singletonMap("k", 1));
        storage.save(context, "store-values", new LogBatch(Collections.singletonList(new LogData(values))));

        LogData kept = storage.load(context, "store-values").get(0);
        // Boolean true and the anonymous object come back as strings, the object's from its
        // toString.
        assertEquals("true", kept.get("flag"));
        assertEquals("thing", kept.get("thing"));
        assertEquals(Collections.singletonMap("k", 1), kept.get("_extra"));
        assertEquals("{k=1}", kept.get("extra"));
    }
}
