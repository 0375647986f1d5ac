/*
 * Tests LaunchingPoller against a local GameServer whose state map the tests change. Setup points
 * the system configuration and the web socket at the server. It builds a poller whose delegate has
 * no user, token or notice time, and which records every status code passed to its change
 * callback. The await helper turns a callback API into a blocking call with a five-second limit.
 * Cleanup stops the poller, disconnects the web socket and shuts the server down.
 */
package launching

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.error.data.UpdateInfo
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.poller.LaunchingPoller
import com.pridalio.android.gamebase.poller.LaunchingPollerDelegate
import gameserver.GameServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The launching poller against the game server stand-in. */
@RunWith(RobolectricTestRunner::class)
class LaunchingRulesTest {
    private val server = GameServer()
    private val changes = CopyOnWriteArrayList<Int>()
    private lateinit var poller: LaunchingPoller

    @Before
    fun start() {
        val url = server.start()
        GamebaseSystemInfo.getInstance().setConfiguration(GamebaseConfiguration.newBuilder("app", "1.0", "GG").setServerUrl(url).build())
        GamebaseWebSocket.getInstance().initialize(RuntimeEnvironment.getApplication(), listOf(url))
        // With 200 as the second argument, the test expects the cached info to go stale within the
        // 300 ms sleep below.
        poller = LaunchingPoller(60_000, 200, object : LaunchingPollerDelegate {
            override fun getUserId(): String? = null
            override fun getAccessToken(): String? = null
            override fun getLastNoticeCheckTime(): Long = 0
        }) { changes.add(it.code) }
    }

    @After
    fun stop() {
        poller.stop()
        GamebaseWebSocket.getInstance().disconnect()
        server.shutdown()
    }

    private fun <T> await(call: ((T?, GamebaseException?) -> Unit) -> Unit): Pair<T?, GamebaseException?> {
        var result: Pair<T?, GamebaseException?>? = null
        val done = CountDownLatch(1)
        // The callback may run on any thread. result is read only after the latch has opened, so
        // by then it has been set.
        call { data, e -> result = data to e; done.countDown() }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        return result!!
    }

    @Test
    fun launchingInfoIsCachedAndOnlyAChangedStatusIsTold() {
        // Nothing has been fetched yet, so an update is needed.
        assertTrue(poller.needsUpdate())
        val (info, error) = await<LaunchingInfo> { cb -> poller.requestLaunchingInfo { d, e -> cb(d, e) } }
        assertNull(error)
        assertEquals(200, info!!.getStatus().code)
        assertEquals("iap-app", info.getAppKey("iap"))
        assertEquals("en", info.defaultLanguageCodeFromLaunching)
        assertFalse(poller.needsUpdate())
        Thread.sleep(300)
        assertTrue(poller.needsUpdate())

        await<LaunchingStatus> { cb -> poller.requestLaunchingStatus { d, e -> cb(d, e) } }
        // A status still at 200 does not reach the change callback.
        assertEquals(emptyList<Int>(), changes)
        server.state["launching.status"] = 503
        val (status, _) = await<LaunchingStatus> { cb -> poller.requestLaunchingStatus { d, e -> cb(d, e) } }
        assertEquals(503, status!!.code)
        // Once the server reports 503, the callback gets exactly that code, and the cached info's
        // status is updated to match.
        assertEquals(listOf(503), changes)
        assertEquals(503, poller.getLaunchingInfo()!!.getStatus().code)
    }

    @Test
    fun anUnregisteredVersionFailsWithUpdateInfoAndLanguage() {
        // Listing the configured version 1.0 as unregistered makes the server refuse the launching
        // request.
        server.state["launching.unregisteredVersions"] = setOf("1.0")
        val (info, error) = await<LaunchingInfo> { cb -> poller.requestLaunchingInfo { d, e -> cb(d, e) } }
        assertNull(info)
        assertEquals(-4010101, error!!.code)
        // The error carries the update url and the language data, which UpdateInfo.from and
        // LanguageByLaunching.parse read back, and no info is cached after the failure.
        assertEquals("market://details?id=app", UpdateInfo.from(error)!!.installUrl)
        assertEquals("en", LanguageByLaunching.parse(error)!!.defaultLanguage)
        assertNull(poller.getLaunchingInfo())
    }
}
