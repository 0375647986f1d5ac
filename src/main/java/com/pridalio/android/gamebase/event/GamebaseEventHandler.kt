/*
 * Callback the game implements to receive events; as a fun interface it can be written as a
 * lambda.
 */
package com.pridalio.android.gamebase.event

import com.pridalio.android.gamebase.event.data.GamebaseEventMessage

/**
 * Registered by the game through Gamebase.addEventHandler; receives every Gamebase event.
 */
fun interface GamebaseEventHandler {
    fun onReceive(message: GamebaseEventMessage)
}
