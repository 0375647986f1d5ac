/*
 * Fans each server push out to three audiences in a fixed order: the SDK's listeners, then the
 * game's ServerPushEvents, then the event handlers as a JSON message. One shared instance holds
 * the registrations in copy-on-write collections, so adding or removing during delivery is
 * allowed. Its lifecycle listener sets the background flag, which decides whether retained pushes
 * wait.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.exceptions.LifecycleMonitor
import com.pridalio.android.gamebase.observer.ServerPushListener
import com.pridalio.android.gamebase.serverpush.ServerPushData
import com.pridalio.android.gamebase.serverpush.ServerPushEvent
import com.pridalio.android.gamebase.support.TextUtil
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Hands each server push to the game's ServerPushEvents, to the event handlers (category
 * "serverPush" + type) and to the SDK's listeners. A retained push that comes while the app is in
 * the background is held until it returns to the foreground.
 */
class ServerPushBus private constructor() {
    private val events = CopyOnWriteArraySet<ServerPushEvent>()
    private val listeners = CopyOnWriteArraySet<ServerPushListener>()
    private val retained = CopyOnWriteArrayList<ServerPushData>()
    /**
     * Volatile because the lifecycle callbacks and post may run on different threads.
     */
    @Volatile
    private var background = false

    private val lifecycleListener = object : LifecycleMonitor.LifecycleListener {
        override fun onEnterBackground() {
            background = true
        }

        override fun onEnterForeground() {
            background = false
            // Snapshot, then clear, so the replay walks a fixed list. A push that is held again
            // during the replay lands in the emptied list for the next return to the foreground.
            val held = ArrayList(retained)
            retained.clear()
            held.forEach { post(it) }
        }
    }

    fun add(event: ServerPushEvent?) {
        event?.let { events.add(it) }
    }

    fun remove(event: ServerPushEvent?) {
        event?.let { events.remove(it) }
    }

    fun removeAll() {
        events.clear()
    }

    fun addListener(listener: ServerPushListener?) {
        listener?.let { listeners.add(it) }
    }

    /**
     * Forgets the SDK's listeners and held pushes; the game's events stay.
     */
    fun clear() {
        listeners.clear()
        retained.clear()
    }

    /**
     * This listener must be registered with LifecycleMonitor for retained pushes to be held at
     * all; until then background stays false.
     */
    fun getLifecycleListener(): LifecycleMonitor.LifecycleListener = lifecycleListener

    fun post(data: ServerPushData) {
        // Only retained pushes wait. A non-retained push is delivered at once, even in the
        // background.
        if (background && data.isRetained) {
            retained.add(data)
            return
        }
        listeners.forEach { it.onServerPush(data) }
        events.forEach { it.onReceive(data) }
        // data is sent as it is, alongside type, id and name.
        val json = mapOf("type" to data.type, "id" to data.id, "name" to data.name, "data" to data.data)
        GamebaseEventHandlerManager.notifyAllHandlers(
            GamebaseEventMessage("serverPush" + TextUtil.capitalize(data.type), JsonUtil.toJSONString(json))
        )
    }

    companion object {
        /**
         * Created eagerly with the class, and getInstance always returns this one bus.
         */
        private val instance = ServerPushBus()

        @JvmStatic
        fun getInstance(): ServerPushBus = instance
    }
}
