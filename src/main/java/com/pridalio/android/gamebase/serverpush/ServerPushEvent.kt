/*
 * A single-method interface, so a Kotlin lambda can serve as the handler.
 */
package com.pridalio.android.gamebase.serverpush

/**
 * Registered by the game through Gamebase.addServerPushEvent; receives each server push.
 */
fun interface ServerPushEvent {
    fun onReceive(data: ServerPushData)
}
