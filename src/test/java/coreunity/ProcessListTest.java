/*
 * Checks that ProcessList.getProcesses, run inside the test JVM, lists the JVM's own process. That
 * entry must have a command line mentioning java and start and CPU times read from its stat data.
 */
package coreunity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.cynovio.android.process.ProcessList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProcessListTest {
    @Test
    public void listsThisProcessWithItsCommandLineAndTimes() {
        List<ProcessList.ProcessInfo> processes = ProcessList.getProcesses(RuntimeEnvironment.getApplication());
        assertNotNull(processes);
        // ProcessHandle gives the real pid of the test JVM, which is compared with each entry; if
        // several entries match, the last one wins.
        long pid = ProcessHandle.current().pid();
        ProcessList.ProcessInfo self = null;
        for (ProcessList.ProcessInfo process : processes) {
            if (process.getPid() == pid) {
                self = process;
            }
        }
        assertNotNull(self);
        assertTrue(self.getCommandLine().contains("java"));
        // The stat times are read (the JVM has used CPU and started after boot).
        assertTrue(self.getStartTime() > 0);
        assertTrue(self.getUserTime() + self.getSystemTime() > 0);
    }
}
