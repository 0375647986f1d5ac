/*
 * subscribe hands the stored data to the handler at once, on the caller's thread, and keeps no
 * handler.
 */
package com.pridalio.android.gamebase.observer

/**
 * A subscription to the messages of one ObserverData.
 */
class ObserverRegistration(private val data: ObserverData) {

    fun interface MessageHandler {
        fun handle(message: ObserverMessage?)
    }

    fun subscribe(handler: MessageHandler) {
        handler.handle(data)
    }
}
