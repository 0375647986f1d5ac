/*
 * Lets the logout call be swapped out; LogoutImpl is the socket-based implementation.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback

/**
 * Expires a user's Gamebase token on the server.
 */
internal interface Logoutable {
    fun logout(userId: String, accessToken: String, callback: GamebaseCallback)
}
