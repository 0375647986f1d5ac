/*
 * Forwards observer messages both to event handlers, as JSON, and to the observers registered
 * here. addObserver(ObserverData) subscribes messageHandler on a dispatcher subscription, so those
 * messages flow into dispatchMessage. dispatchMessage sends a GamebaseEventMessage to
 * GamebaseEventHandlerManager and then calls notifyObservers. Directly registered observers are
 * kept in a copy-on-write set that notifyObservers walks.
 */
package com.pridalio.android.gamebase.analyticsimpl

import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.event.GamebaseEventHandlerManager
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage
import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverDispatcher
import com.pridalio.android.gamebase.observer.ObserverMessage
import com.pridalio.android.gamebase.observer.ObserverRegistration
import com.pridalio.android.gamebase.support.TextUtil
import com.pridalio.android.gamebase.observing.ObserverController
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

object ObserverManager : ObserverController {
    /**
     * Copy-on-write iteration works on a snapshot, so an observer may remove itself inside
     * onUpdate; duplicates are rejected by add.
     */
    private val observers = CopyOnWriteArraySet<Observer>()
    @JvmField
    var observerDispatcher: ObserverDispatcher = ObserverDispatcher()
    private val messageHandler = ObserverRegistration.MessageHandler { message: ObserverMessage? ->
        dispatchMessage(message)
    }

    /**
     * For a message of type "network" with data holding code 200 and message "ok", the event type
     * is "observer" followed by the capitalized type. The payload is
     * {"code":200,"message":"ok","extras":""}. A missing code becomes -1. When the message or its
     * data is null, the handlers are skipped, but observers are still notified.
     */
    fun dispatchMessage(message: ObserverMessage?) {
        val handlerData = JSONObject()
        if (message != null && message.data != null) {
            val data = message.data
            try {
                val messageType = "observer" + TextUtil.helper.capitalize(message.type)
                if (data.containsKey("code")) {
                    handlerData.put("code", data.get("code"))
                } else {
                    handlerData.put("code", -1)
                }
                if (data.containsKey("message")) {
                    handlerData.put("message", data.get("message"))
                } else {
                    handlerData.put("message", "")
                }
                if (data.containsKey("data")) {
                    handlerData.put("extras", data.get("data"))
                } else {
                    handlerData.put("extras", "")
                }
                GamebaseEventHandlerManager.notifyAllHandlers(
                    GamebaseEventMessage(
                        messageType,
                        handlerData.toString()
                    )
                )
            } catch (e: Exception) {
                Logger.w("GamebaseObserverManager", "Notifying the event handlers failed : ${e.message}")
            }
        }
        // Runs even when building or sending the handler event threw, because that exception is
        // caught and logged above.
        notifyObservers(message)
    }

    /**
     * requireNotNull throws IllegalArgumentException on null. Subscriptions made here are not
     * added to the observers set; their messages reach observers only through dispatchMessage.
     */
    override fun addObserver(data: ObserverData?) {
        requireNotNull(data)
        observerDispatcher.create(data).subscribe(messageHandler)
    }

    override fun removeObserver(observer: Observer?) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.")
        } else if (!observers.remove(observer)) {
            Logger.w("GamebaseObserverManager", "Removing Observer failed. Gamebase does not have the observer(" + observer + ").")
        }
    }

    override fun addObserver(observer: Observer?) {
        if (observer == null) {
            Logger.w("GamebaseObserverManager", "The observer can not be null.")
        } else if (!observers.add(observer)) {
            Logger.w("GamebaseObserverManager", "Adding Observer failed. Gamebase already have a same observer.")
        }
    }

    /**
     * Each onUpdate runs in its own try block, so an exception from one observer does not stop
     * delivery to the rest.
     */
    override fun notifyObservers(message: ObserverMessage?) {
        for (observer in observers) {
            try {
                observer.onUpdate(message)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.w("GamebaseObserverManager", "The GamebaseObserver is null. Please check the observer callee.")
            }
        }
    }

    /**
     * Clears only the directly added observers; subscriptions created by addObserver(ObserverData)
     * are left as they are.
     */
    override fun clearObservers() {
        observers.clear()
    }
}
