/*
 * Every parameter is nullable, so each implementation decides what a null observer, data or
 * message means. Observers can be added either as an Observer or as ObserverData.
 */
package com.pridalio.android.gamebase.observing

import com.pridalio.android.gamebase.observer.Observer
import com.pridalio.android.gamebase.observer.ObserverData
import com.pridalio.android.gamebase.observer.ObserverMessage

/**
 * Holds the game's observers and tells them messages.
 */
interface ObserverController {
    fun addObserver(data: ObserverData?)

    fun addObserver(observer: Observer?)

    fun removeObserver(observer: Observer?)

    fun notifyObservers(message: ObserverMessage?)

    fun clearObservers()
}
