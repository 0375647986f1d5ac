/*
 * The base class receives the api names, server api version, app id, token and 3; the init block
 * then adds device and client parameters read from GamebaseSystemInfo when the request is built.
 */
package com.pridalio.android.gamebase.launching

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

/**
 * Asks the launching info of this app, client version, store and device; a logged-in user adds
 * its id (and its token in the header).
 */
class LaunchingRequest(userId: String?, accessToken: String?, lastCheckedNoticeTime: Long) : WebSocketRequest(
    "launching",
    "getLaunching",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId,
    accessToken,
    3
) {
    init {
        val info = GamebaseSystemInfo.getInstance()
        addParameter("osCode", info.osCodeForGamebaseServer)
        // The string template sends the version as text whatever its type.
        addParameter("clientVersion", "${info.appVersion}")
        addParameter("lastCheckedNoticeTime", lastCheckedNoticeTime)
        // Store code and device language are sent only when present.
        info.storeCode?.let { addParameter("storeCode", it) }
        info.deviceLanguageCode?.let { addParameter("deviceLanguage", it) }
        addParameter("displayLanguage", info.displayLanguageCode)
        addParameter("deviceCountryCode", info.countryCodeOfDevice)
        addParameter("usimCountryCode", info.countryCodeOfUSIM)
        // A null user id leaves the parameter out.
        userId?.let { addParameter("userId", it) }
    }
}
