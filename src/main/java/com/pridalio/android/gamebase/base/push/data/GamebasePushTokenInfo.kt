/*
 * Pairs a registered push token with its push type, the user it was registered for, which may be
 * null, and the agreements sent with it; toString prints all four.
 */
package com.pridalio.android.gamebase.base.push.data

import com.pridalio.android.gamebase.base.push.PushConfiguration

/**
 * The push token registered for this device and user, with the agreements registered with it.
 */
class GamebasePushTokenInfo(
    val pushType: String,
    val token: String,
    val userId: String?,
    val agreement: PushConfiguration,
) {
    override fun toString(): String = "GamebasePushTokenInfo(pushType=$pushType, token=$token, userId=$userId, agreement=$agreement)"
}
