package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.support.CoroutineLauncher

import kotlinx.coroutines.Dispatchers
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.withContext

object GamebaseEventHandlerManager {

    /**
     * Copy-on-write, so handlers added or removed while a message is being delivered do not break
     * the delivery loop.
     */
    private val handlers = CopyOnWriteArrayList<GamebaseEventHandler>()

    @JvmStatic
    fun addHandler(handler: GamebaseEventHandler) {
        // Duplicates are kept, so a handler added twice is called twice per message.
        handlers.add(handler)
    }

    @JvmStatic
    fun notifyAllHandlers(message: GamebaseEventMessage) {
        // Returns at once. Handlers run later, inside the launched coroutine, in the order they
        // were added.
        CoroutineLauncher.launch("GamebaseEventHandlerManager.notify") {
            for (handler in handlers) {
                // Each handler is called on the main thread, one after another.
                withContext(Dispatchers.Main) {
                    handler.onReceive(message)
                }
            }
        }
    }

    @JvmStatic
    fun clearHandlers() {
        handlers.removeAll(handlers.toList())
    }

    @JvmStatic
    fun removeHandler(handler: GamebaseEventHandler) {
        // Removes only the first occurrence of a handler added more than once.
        handlers.remove(handler)
    }

}
