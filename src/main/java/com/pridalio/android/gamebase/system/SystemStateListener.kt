/*
 * A single-method interface, so a lambda can be registered; enabled carries the new state.
 */
package com.pridalio.android.gamebase.system

/**
 * Told when the SDK's debug (enabled) state changes.
 */
fun interface SystemStateListener {
    fun onEnabledChanged(enabled: Boolean)
}
