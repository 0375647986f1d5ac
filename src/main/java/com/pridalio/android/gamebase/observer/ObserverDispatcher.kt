/*
 * create sends nothing; delivery happens once the registration is subscribed.
 */
package com.pridalio.android.gamebase.observer

/**
 * Makes the registration that hands an ObserverData to its subscriber.
 */
class ObserverDispatcher {
    fun create(data: ObserverData): ObserverRegistration = ObserverRegistration(data)
}
