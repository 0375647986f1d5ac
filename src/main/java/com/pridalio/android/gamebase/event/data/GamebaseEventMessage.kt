/*
 * Carries one event as its category name and its data left as JSON text; toString prints both.
 */
package com.pridalio.android.gamebase.event.data

/**
 * An event: its category (such as "observerLaunching", "serverPushAppKickout", "loggedOut") and its
 * data as JSON text.
 */
class GamebaseEventMessage(val category: String, val data: String) {
    override fun toString(): String = "GamebaseEventMessage(category=$category, data=$data)"
}
