/*
 * Builds the heartbeat message: the user id travels as a request parameter, the session key and
 * extra info go in the payload, and the server version and app id are read from GamebaseSystemInfo
 * at construction.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

/**
 * Tells the server the logged-in user is still playing.
 */
class HeartbeatRequest(userId: String, accessToken: String, sessionKey: String, extraInfo: String) : WebSocketRequest(
    "presence",
    "heartbeat",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    accessToken,
    0
) {
    init {
        addParameter("userId", userId)
        addPayload("sessionKey", sessionKey)
        addPayload("extraInfo", extraInfo)
    }
}
