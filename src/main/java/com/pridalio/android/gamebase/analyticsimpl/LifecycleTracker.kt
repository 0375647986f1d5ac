/*
 * Relays application background and foreground transitions from LifecycleMonitor to registered
 * listeners. startTracking must be called with the Application to start the monitor and register
 * this object. Until then, added listeners receive nothing. The listener set is guarded by its own
 * lock. Each transition iterates over a copy, so a listener may add or remove listeners during its
 * callback.
 */
package com.pridalio.android.gamebase.analyticsimpl

import android.app.Application
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.exceptions.LifecycleMonitor
import com.pridalio.android.gamebase.exceptions.LifecycleMonitor.LifecycleListener
import com.pridalio.android.gamebase.exceptions.Validator
import java.util.Collections
import java.util.HashSet

object LifecycleTracker : LifecycleListener {
    /**
     * A set, so adding the same listener twice keeps a single entry.
     */
    private val listenerSet: MutableSet<LifecycleListener?> = Collections.synchronizedSet(HashSet())

    fun startTracking(application: Application) {
        Logger.d("GamebaseLifecycleTracker", "startTracking()")
        LifecycleMonitor.startTracking(application)
        LifecycleMonitor.register(this)
    }

    /**
     * Returns true only when the listener was not already present.
     */
    fun addListener(listener: LifecycleListener?): Boolean {
        Validator.checkNotNull(listener, "listener")
        return synchronized(listenerSet) {
            listenerSet.add(listener)
        }
    }

    /**
     * Returns true only when the listener was present and has been removed.
     */
    fun removeListener(listener: LifecycleListener?): Boolean {
        Validator.checkNotNull(listener, "listener")
        return synchronized(listenerSet) {
            listenerSet.remove(listener)
        }
    }

    override fun onEnterBackground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterBackground()")
        // Copying under the lock and iterating outside it keeps the lock free while listeners run.
        // It also avoids ConcurrentModificationException when a callback changes the set.
        val listeners = synchronized(listenerSet) {
            HashSet(listenerSet)
        }
        for (listener in listeners) {
            listener?.onEnterBackground()
        }
    }

    override fun onEnterForeground() {
        Logger.d("GamebaseLifecycleTracker", "onEnterForeground()")
        val listeners = synchronized(listenerSet) {
            HashSet(listenerSet)
        }
        for (listener in listeners) {
            listener?.onEnterForeground()
        }
    }
}
