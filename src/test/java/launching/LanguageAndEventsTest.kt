/*
 * Covers GamebaseLanguage's string lookup and its launching-driven language choice, and the path
 * from ObserverManager to event handlers. Strings load asynchronously, and a latch waits for the
 * load callback. Observer messages reach both plain observers and GamebaseEventHandlerManager
 * handlers, and JobSupport.waitFor waits for them. The last test checks that a handler removing
 * itself while being notified does not stop the others.
 */
package launching

import com.pridalio.android.gamebase.GamebaseLanguage
import com.pridalio.android.gamebase.analyticsimpl.ObserverManager
import com.pridalio.android.gamebase.event.GamebaseEventHandler
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverMessage
import jobsupport.JobSupport
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LanguageAndEventsTest {

    @Test
    fun localizedStringsFollowTheDisplayThenLaunchingLanguages() {
        val language = GamebaseLanguage()
        val loaded = CountDownLatch(1)
        // Lookups are checked only after the load callback, and the latch fails the test if that
        // callback does not come within five seconds.
        language.initialize(RuntimeEnvironment.getApplication(), "ko") { loaded.countDown() }
        assertTrue(loaded.await(5, TimeUnit.SECONDS))
        assertEquals("이 게임에서 이용이 제한되었습니다.", language.getLocalizedStringValue("ban_user_message"))
        // A code with no strings falls back to launching's device language, then "en"; an unknown
        // key is itself.
        language.displayLanguageCode = "fr"
        // No launching info has been applied yet, so fr falls straight through to en.
        assertEquals("You have been banned from this game.", language.getLocalizedStringValue("ban_user_message"))
        assertEquals("no_such_key", language.getLocalizedStringValue("no_such_key"))
        // Launching moves an unusable display language to the first loaded one of its languages.
        val info = com.pridalio.android.gamebase.base.ValueObject.fromJson(
            """{"launching":{"app":{"language":{"defaultLanguage":"en","deviceLanguage":"ko"}}}}""",
            com.pridalio.android.gamebase.launching.data.LaunchingInfo::class.java
        )
        // deviceLanguage ko has strings and fr does not, so the display language moves to ko
        // rather than to the defaultLanguage en.
        language.onLaunchingInfoUpdate(info)
        assertEquals("ko", language.displayLanguageCode)
    }

    @Test
    fun observerMessagesReachObserversAndEventHandlers() {
        val events = CopyOnWriteArrayList<GamebaseEventMessage>()
        val messages = CopyOnWriteArrayList<ObserverMessage?>()
        val handler = GamebaseEventHandler { events.add(it) }
        val observer = object : Observer {
            override fun onUpdate(message: ObserverMessage?) {
                messages.add(message)
            }
        }
        GamebaseEventHandlerManager.addHandler(handler)
        ObserverManager.addObserver(observer)
        // A launching message with code 503 becomes an event of category observerLaunching, whose
        // data JSON keeps both code and message.
        ObserverManager.dispatchMessage(ObserverData.Builder("launching").setCode(503).setMessage("maintenance").build())
        // Delivery is asynchronous, so the test waits on the main looper. Handler and observer are
        // removed afterwards because both managers are static and shared across tests.
        JobSupport.waitFor { events.isNotEmpty() }
        GamebaseEventHandlerManager.removeHandler(handler)
        ObserverManager.clearObservers()
        assertEquals("observerLaunching", events[0].category)
        val data = JSONObject(events[0].data)
        assertEquals(503, data.getInt("code"))
        assertEquals("maintenance", data.getString("message"))
        assertEquals("launching", messages[0]!!.type)
        // The observer receives the message itself, with type launching and the code kept in its
        // data map.
        assertEquals(503, messages[0]!!.data!!["code"])
    }

    @Test
    fun aHandlerRemovingItselfLeavesTheOthersNotified() {
        val events = CopyOnWriteArrayList<String>()
        val once = object : GamebaseEventHandler {
            override fun onReceive(message: GamebaseEventMessage) {
                // Removing itself inside onReceive changes the handler list during the
                // notification. The other handler must still be called, and once only after this
                // one.
                GamebaseEventHandlerManager.removeHandler(this)
                events.add("once")
            }
        }
        val other = GamebaseEventHandler { events.add("other") }
        GamebaseEventHandlerManager.addHandler(once)
        GamebaseEventHandlerManager.addHandler(other)
        GamebaseEventHandlerManager.notifyAllHandlers(GamebaseEventMessage("loggedOut", "{}"))
        JobSupport.waitFor { events.size >= 2 }
        // other is removed by hand so the shared manager is left empty for later tests.
        GamebaseEventHandlerManager.removeHandler(other)
        assertEquals(listOf("once", "other"), events)
    }
}
