/*
 * Keeps per-id state for image notices in one process-wide object: configuration, close callback,
 * event callback and the live view, each in its own map keyed by the same Long id. register,
 * putConfiguration and putCurrentImageNotice fill the maps, and unregister clears all four for an
 * id. The AtomicReferences are only read with get, never swapped, so updates go straight into the
 * plain mutable maps underneath. Ids come from the nextId counter, which callers can read and
 * replace.
 */
package com.pridalio.android.gamebase.support2

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeView
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference

object ImageNoticeRegistry {

    /**
     * The JvmName keeps this property getter from clashing on the JVM with the explicit getNextId
     * function below.
     */
    @get:JvmName("nextIdCounter")
    var nextId = AtomicLong(0)
        private set
    private val configurations = AtomicReference<MutableMap<Long, ImageNoticeConfiguration>>(mutableMapOf())
    private val closeCallbacks = AtomicReference<MutableMap<Long, GamebaseCallback>>(mutableMapOf())
    private val eventCallbacks = AtomicReference<MutableMap<Long, GamebaseDataCallback<String>>>(mutableMapOf())
    private val currentImageNotices = AtomicReference<MutableMap<Long, ImageNoticeView>>(mutableMapOf())

    /**
     * A missing id yields a fresh default configuration that is not stored.
     */
    fun getConfiguration(id: Long): ImageNoticeConfiguration = configurations.get()[id] ?: ImageNoticeConfiguration.newBuilder().build()

    fun putConfiguration(id: Long, configuration: ImageNoticeConfiguration?): ImageNoticeConfiguration {
        val conf = configuration ?: ImageNoticeConfiguration.newBuilder().build()
        configurations.get()[id] = conf
        return conf
    }

    fun getCloseCallbacks(): MutableMap<Long, GamebaseCallback> = closeCallbacks.get()

    fun register(id: Long, closeCallback: GamebaseCallback, eventCallback: GamebaseDataCallback<String>) {
        closeCallbacks.get()[id] = closeCallback
        eventCallbacks.get()[id] = eventCallback
    }

    fun unregister(id: Long, exception: GamebaseException? = null) {
        // The callback is removed before it runs, so a second unregister for the same id calls
        // nothing; a null exception is passed through as is.
        closeCallbacks.get().remove(id)?.onCallback(exception)
        eventCallbacks.get().remove(id)
        configurations.get().remove(id)
        currentImageNotices.get().remove(id)
    }

    internal fun getCurrentImageNotice(id: Long): ImageNoticeView? = currentImageNotices.get()[id]

    internal fun putCurrentImageNotice(id: Long, currentImageNotice: ImageNoticeView) {
        currentImageNotices.get()[id] = currentImageNotice
    }

    fun getNextId(): AtomicLong = nextId

    fun setNextId(value: AtomicLong) {
        nextId = value
    }

    fun getEventCallback(id: Long): GamebaseDataCallback<String>? {
        return eventCallbacks.get()[id]
    }
}
