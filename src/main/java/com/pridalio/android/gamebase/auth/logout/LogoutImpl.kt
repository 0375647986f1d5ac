/*
 * Builds one LogoutRequest per call and sends it on the shared socket. It then turns the answer
 * into the callback's single argument, which is either an error or null.
 */
package com.pridalio.android.gamebase.auth.logout

import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.request.LogoutRequest
import com.pridalio.android.gamebase.base.GamebaseError

/**
 * Sends the logout request; the callback gets null on success, else the transport or server error.
 */
internal class LogoutImpl(
    private val webSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : Logoutable {
    override fun logout(userId: String, accessToken: String, callback: GamebaseCallback) {
        webSocket.request(LogoutRequest(userId, accessToken, serverApiVersion, appId)) { _, response, error ->
            callback.onCallback(
                when {
                    // Checks run in order. A transport error comes first. A missing answer becomes
                    // 3999 with the text "Unknown authentication error. response is null". A
                    // success flag gives null. Any other answer becomes a server error named for
                    // logout.
                    error != null -> error
                    response == null -> GamebaseError.newErrorWithAppendMessage(DOMAIN, 3999, "response is null")
                    response.isSuccess -> null
                    else -> response.toGamebaseException(DOMAIN, "logout")
                }
            )
        }
    }

    private companion object {
        const val DOMAIN = "com.pridalio.android.gamebase.auth.logout.Logout"
    }
}
