/*
 * Holds the user's level for analytics; mergeWith overwrites it with a newer object's level.
 */
package com.pridalio.android.gamebase.analytics.data

/**
 * The game's data about its user that analytics sends to the server.
 */
class GameUserData(var userLevel: Int) {
    /** Takes the newer data's values. */
    fun mergeWith(newData: GameUserData) {
        userLevel = newData.userLevel
    }
}
