/*
 * Builds the web socket request that fetches image notices from the launching API, using the
 * server API version and app id from the GamebaseSystemInfo singleton. On construction it adds the
 * device, store, language and country arguments shown in the JSON sketch above.
 */
package com.pridalio.android.gamebase.launching

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

/*
    "request": {
        "args": {
            "osCode": "string",
            "clientVersion": "string",
            "storeCode": "string",
            "displayLanguage": "string",
            "deviceLanguage": "string",
            "deviceCountryCode": "string",
            "usimCountryCode": "string"
        }
    }
*/
class ImageNoticesRequest : WebSocketRequest(
    "launching",
    "getImageNotices",
    GamebaseSystemInfo.getInstance().serverApiVersion,
    GamebaseSystemInfo.getInstance().appId
) {
    init {
        addParameter("osCode", GamebaseSystemInfo.getInstance().osCodeForGamebaseServer)
        addParameter("clientVersion", "${GamebaseSystemInfo.getInstance().appVersion}")
        // The !! on storeCode and deviceLanguageCode throws NullPointerException during
        // construction if either value is null.
        addParameter("storeCode", GamebaseSystemInfo.getInstance().storeCode!!)
        addParameter("displayLanguage", GamebaseSystemInfo.getInstance().displayLanguageCode)
        addParameter("deviceLanguage", GamebaseSystemInfo.getInstance().deviceLanguageCode!!)
        addParameter("deviceCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfDevice)
        addParameter("usimCountryCode", GamebaseSystemInfo.getInstance().countryCodeOfUSIM)
    }

    companion object
}
