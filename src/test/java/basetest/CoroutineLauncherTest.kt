/*
 * Checks that CoroutineLauncher keeps running work after a launched job throws. One job fails,
 * then two later launches, one named and one through LauncherHelper, must both run within three
 * seconds.
 */
package basetest

import com.pridalio.android.gamebase.support.CoroutineLauncher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class CoroutineLauncherTest {
    @Test
    fun oneFailingJobLeavesLaterLaunchesRunning() {
        val failed = Thread.getDefaultUncaughtExceptionHandler()
        // While the failing job runs, any exception that reaches the default handler is dropped;
        // finally puts the saved handler back.
        Thread.setDefaultUncaughtExceptionHandler { _, _ -> }
        try {
            val done = CountDownLatch(2)
            val failing = CoroutineLauncher.launch("fails") { throw IllegalStateException("user callback") }
            // Waiting for the failing job to finish makes the later launches happen after the
            // failure.
            runBlocking { withTimeout(3000) { failing.join() } }
            CoroutineLauncher.launch("after") { done.countDown() }
            CoroutineLauncher.LauncherHelper.launch { done.countDown() }
            assertTrue(done.await(3, TimeUnit.SECONDS))
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(failed)
        }
    }
}
