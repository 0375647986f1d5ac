/*
 * Drives WebSocketClient and the GamebaseWebSocket singleton against a GameServer started for each
 * test, and every client is built with that server's url. Each request carries an apiId that the
 * server hands to a handler registered in start: "echo" answers with the request's n, "silent"
 * answers nothing, and an unregistered id comes back as a failed response. Callbacks run on other
 * threads, so results go into CopyOnWriteArrayList or CountDownLatch objects and are awaited with
 * bounded timeouts. waitFor polls the conditions that have no callback, such as the server's
 * connection count. Pushes the server sends travel through ServerPushBus to any registered
 * ServerPushEvent.
 */
package launching

import org.robolectric.RuntimeEnvironment
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.ServerPushBus
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.serverpush.ServerPushEvent
import com.pridalio.android.gamebase.socket.SocketConnection
import com.pridalio.android.gamebase.websocket.retryWithDelayCallInTimeout
import com.pridalio.android.gamebase.websocket.sendRequest
import com.pridalio.android.gamebase.websocket2.ConnectionListener
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.WebSocketClient
import com.pridalio.android.gamebase.websocket2.WebSocketRequest
import gameserver.GameServer
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** The WebSocket transport against the game server stand-in. */
@RunWith(RobolectricTestRunner::class)
class WebSocketTransportTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, and stop
     * shuts it down.
     */
    private val server = GameServer()
    private lateinit var url: String

    @Before
    fun start() {
        // A handler gets the parsed request and returns the JSON answer. n is read back as a
        // string because request() adds it as one, so n=3 echoes "3".
        server.on("echo") { JSONObject().put("echo", it.parameters.getString("n")) }
        // A null answer is what lets the timeout test see each try expire with no reply.
        server.on("silent") { null }
        // start returns the url that every client in this class connects to, and handlers are
        // registered before it is called.
        url = server.start()
    }

    @After
    fun stop() {
        server.shutdown()
    }

    /**
     * Polls every 10 ms for up to 5 seconds and returns quietly on timeout. A missed condition
     * only fails the test through the assertion that follows the call.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(10)
    }

    /**
     * The urls are tried in the given order. The fallback tests depend on the second url being
     * used after the first one fails.
     */
    private fun client(vararg urls: String) =
        WebSocketClient.Builder(RuntimeEnvironment.getApplication()).setUrls(urls.toList()).build()

    /**
     * n is always sent as a string parameter, "0" by default. retries is the sixth constructor
     * argument and defaults to 0.
     */
    private fun request(apiId: String, n: Int = 0, retries: Int = 0) =
        WebSocketRequest("test", apiId, "v1", "app", "token", retries).apply { addParameter("n", "$n") }

    @Test
    fun eachResponseReachesTheCallbackOfItsRequestAndPushesReachTheBus() {
        val client = client(url)
        val answers = CopyOnWriteArrayList<String>()
        // Five requests are in flight at once on one client. The latch counts every callback, and
        // comparing sets checks that each echo matches its own n whatever order the answers arrive
        // in.
        val done = CountDownLatch(5)
        for (n in 1..5) {
            client.send(request("echo", n)) { _: SocketConnection, response: GamebaseResponse?, e: GamebaseException? ->
                assertNull(e)
                // n is captured per loop iteration, so an answer routed to the wrong callback
                // would show up as an entry such as "2=3".
                answers.add("$n=" + JSONObject(response!!.toString()).getString("echo"))
                done.countDown()
            }
        }
        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(setOf("1=1", "2=2", "3=3", "4=4", "5=5"), answers.toSet())

        // The standalone client is closed, and the test waits until the server lists no
        // connections, so the count check after connect can only see the singleton's connection.
        client.disconnect(null)
        waitFor { server.connectionCount() == 0 }

        val pushes = CopyOnWriteArrayList<ServerPushData>()
        val event = ServerPushEvent { pushes.add(it) }
        ServerPushBus.getInstance().add(event)
        // The singleton is initialized with the same url before connect. Its connection then feeds
        // pushes to the bus listener added above.
        GamebaseWebSocket.getInstance().initialize(RuntimeEnvironment.getApplication(), listOf(url))
        val connected = CountDownLatch(1)
        GamebaseWebSocket.getInstance().connect { _, e -> assertNull(e); connected.countDown() }
        assertTrue(connected.await(5, TimeUnit.SECONDS))
        // The client may see the upgrade before the server has listed the connection.
        waitFor { server.connectionCount() >= 1 }
        // The last two arguments come back on the received push as data "bye" and isForced true.
        server.push("appKickout", "k1", "kick", "bye", true)
        waitFor { pushes.any { it.type == "appKickout" } }
        // The listener is removed and the singleton disconnected before asserting, so a failing
        // assertion leaves no listener on the shared bus and no open singleton connection.
        ServerPushBus.getInstance().remove(event)
        GamebaseWebSocket.getInstance().disconnect()
        // A kick-out is posted as itself and as "appKickoutMessageReceived".
        assertEquals(listOf("appKickoutMessageReceived", "appKickout"), pushes.map { it.type }.distinct())
        val kickout = pushes.first { it.type == "appKickout" }
        assertEquals("bye", kickout.data)
        assertTrue(kickout.isForced)
    }

    @Test
    fun aSilentServerTimesOutAndAFailedAnswerIsNoError() = runBlocking {
        val client = client(url)
        val started = System.currentTimeMillis()
        // withTimeout caps the whole retrying call at 5 s, so a hang fails the test instead of
        // blocking runBlocking. The returned value holds an error on its left side and a response
        // on its right.
        val timedOut = withTimeout(5000) { retryWithDelayCallInTimeout(300, sendRequest)(client, request("silent")) }
        // Each try is bounded, the first one included: 300 ms, then error 101.
        assertEquals(101, timedOut.leftOrNull()!!.code)
        // Finishing in under 3 s shows that the first try was cut at 300 ms rather than left
        // waiting on a server that never answers.
        assertTrue(System.currentTimeMillis() - started < 3000)

        // An unregistered apiId is answered, so the result lands on the right side as a response.
        // Its resultCode -4000404 becomes the code of the exception built from it.
        val unknown = retryWithDelayCallInTimeout(1000, sendRequest)(client, request("unknown")).getOrNull()!!
        assertFalse(unknown.isSuccess)
        assertEquals(-4000404, unknown.resultCode)
        assertEquals(-4000404, unknown.toGamebaseException("d", "unknown").code)
    }

    @Test
    fun anUnknownHostFallsBackToTheNextUrlAndAllFailingIsError110() {
        // The first url's host is under .invalid and never resolves, so the send has to move on to
        // the server's url and still reach this callback.
        val client = client("ws://no-such-host.invalid/", url)
        val answer = CountDownLatch(1)
        var echo: String? = null
        client.send(request("echo", 7)) { _, response, _ ->
            echo = response?.let { JSONObject(it.toString()).getString("echo") }
            answer.countDown()
        }
        assertTrue(answer.await(10, TimeUnit.SECONDS))
        assertEquals("7", echo)

        // A request that can not connect gets the error once.
        val failing = client("ws://no-such-host.invalid/", "ws://other-host.invalid/")
        val errors = CopyOnWriteArrayList<GamebaseException?>()
        val failed = CountDownLatch(1)
        failing.send(request("echo")) { _, _, e -> errors.add(e); failed.countDown() }
        assertTrue(failed.await(10, TimeUnit.SECONDS))
        // The pause gives a second callback time to arrive. Exactly one error, with code 110, must
        // be recorded once both urls have failed.
        Thread.sleep(200)
        assertEquals(1, errors.size)
        assertEquals(110, errors[0]!!.code)
    }

    @Test
    fun aListenerSetBeforeInitializeHearsTheNewClient() {
        // A fresh GamebaseWebSocket rather than the singleton, so this listener is never shared
        // with other tests.
        val webSocket = GamebaseWebSocket()
        val fellBack = CountDownLatch(1)
        // The listener is set before initialize creates the client. onConnected can only fire
        // after the fallback from the unresolvable first url, so the latch proves the listener
        // reached the new client.
        webSocket.setConnectionListener(object : ConnectionListener {
            override fun onConnected(socket: SocketConnection) = fellBack.countDown()
            override fun onError(exception: GamebaseException, urlIndex: Int) {}
        })
        webSocket.initialize(RuntimeEnvironment.getApplication(), listOf("ws://no-such-host.invalid/", url))
        webSocket.connect { _, _ -> }
        assertTrue(fellBack.await(10, TimeUnit.SECONDS))
        webSocket.disconnect()
    }
}
