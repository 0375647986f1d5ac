/*
 * Holds a loggedOut event's message and extras, read from the event's JSON text.
 */
package com.pridalio.android.gamebase.event.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The data of a "loggedOut" event: {"message", "extras"}.
 */
class GamebaseEventLoggedOutData : ValueObject() {
    var message: String? = null
    var extras: String? = null

    companion object {
        /**
         * Null when the JSON can not be read.
         */
        @JvmStatic
        fun from(json: String?): GamebaseEventLoggedOutData? = try {
            // Any exception while reading the JSON gives null instead of reaching the caller.
            fromJson(json, GamebaseEventLoggedOutData::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
