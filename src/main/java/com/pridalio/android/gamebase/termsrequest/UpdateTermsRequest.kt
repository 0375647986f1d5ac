/*
 * Builds an "updateTerms" request for the "tos" service. It sends the terms sequence and user ID
 * as parameters and copies every top-level key of the given JSON object into the payload.
 */
package com.pridalio.android.gamebase.termsrequest

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

import org.json.JSONObject

class UpdateTermsRequest(
    termsSeq: Int,
    userId: String,
    payload: JSONObject
) : WebSocketRequest(
    "tos",
    "updateTerms",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    5
) {
    init {
        addParameter("termsSeq", termsSeq)
        addParameter("userId", userId)

        // Keys are added in iterator order, and nested objects or arrays go to addPayload whole
        // rather than flattened.
        val keys = payload.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            addPayload(key, payload[key])
        }
    }

    companion object
}
