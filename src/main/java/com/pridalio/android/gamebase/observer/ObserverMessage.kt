/*
 * data may be null; toString prints type and data using the map's own text.
 */
package com.pridalio.android.gamebase.observer

/**
 * A change told to observers: its type ("network", "launching", "heartbeat") and data with the
 * keys "code", "message" and "data".
 */
open class ObserverMessage(val type: String, val data: Map<String, Any?>?) {
    override fun toString(): String = "ObserverMessage(type=$type, data=$data)"
}
