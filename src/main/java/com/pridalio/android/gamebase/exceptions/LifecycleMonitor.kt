/*
 * Tracks whether the app has any started activity by counting starts and stops, and tells
 * listeners when the count leaves zero or returns to it. startTracking must run with the
 * Application before anything is counted. Listeners are kept for good, and one registered later
 * hears only later moves.
 */
package com.pridalio.android.gamebase.exceptions

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Counts the started activities of the application: the first start is a move to the foreground,
 * the last stop a move to the background.
 */
object LifecycleMonitor : Application.ActivityLifecycleCallbacks {

    /**
     * Told when the application moves between foreground and background.
     */
    interface LifecycleListener {
        fun onEnterBackground()

        fun onEnterForeground()
    }

    /**
     * Copy-on-write, so a listener added twice is kept once, and a listener may register while
     * others are being notified.
     */
    private val listeners = CopyOnWriteArraySet<LifecycleListener>()
    private var startedCount = 0
    private var application: Application? = null

    @Synchronized
    fun startTracking(application: Application) {
        // Calling again with the same Application does nothing, so the callbacks are never
        // registered twice. A different Application replaces the old one, which is unregistered
        // first.
        if (this.application === application) {
            return
        }
        this.application?.unregisterActivityLifecycleCallbacks(this)
        this.application = application
        application.registerActivityLifecycleCallbacks(this)
    }

    fun register(listener: LifecycleListener) {
        listeners.add(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        // Only the move from 0 to 1 notifies. A started gives foreground; B started and A stopped
        // change nothing; B stopped gives background.
        if (startedCount++ == 0) {
            listeners.forEach { it.onEnterForeground() }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The count never goes below 0, so a stop for an activity that started before tracking
        // began is ignored.
        if (startedCount > 0 && --startedCount == 0) {
            listeners.forEach { it.onEnterBackground() }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
