/*
 * The message passed to onUpdate may be null.
 */
package com.pridalio.android.gamebase.observer

/**
 * Registered by the game through Gamebase.addObserver; told of network, launching and heartbeat
 * changes.
 */
interface Observer {
    fun onUpdate(message: ObserverMessage?)
}
