/*
 * Builds a "queryTerms" request for the "tos" WebSocket service from the system info's API version
 * and app ID and the current access token. The init block then adds country and language
 * parameters read from GamebaseSystemInfo.
 */
package com.pridalio.android.gamebase.termsrequest

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

class QueryTermsRequest(userId: String?) : WebSocketRequest(
    "tos",
    "queryTerms",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    Gamebase.getAccessToken(),
    5
) {
    companion object;

    init {
        // userId is optional, and when it is null the parameter is left out.
        if (userId != null) {
            addParameter("userId", userId)
        }

        addParameter(
            "usimCountryCode",
            GamebaseSystemInfo.getInstance().countryCodeOfUSIM
        )
        addParameter(
            "deviceCountryCode",
            GamebaseSystemInfo.getInstance().countryCodeOfDevice
        )
        addParameter(
            "displayLanguage",
            GamebaseSystemInfo.getInstance().displayLanguageCode
        )
        // The !! throws NullPointerException during construction if the device language code is
        // null.
        addParameter("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
    }
}
