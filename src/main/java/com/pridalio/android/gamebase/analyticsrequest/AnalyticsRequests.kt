/*
 * Builds the analytics WebSocket requests. AnalyticsRequest fills the common fields from
 * GamebaseBaseInfo, and each subclass adds its own payload.
 */
package com.pridalio.android.gamebase.analyticsrequest

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

/**
 * What every analytics request carries: the app, and the user once logged in.
 */
class GamebaseBaseInfo(val appId: String, val appVersion: String, val serverApiVersion: String) {
    /**
     * Set after login; every AnalyticsRequest requires userId.
     */
    var userId: String? = null
    var accessToken: String? = null
    var idpAccessToken: String? = null
    var idpRefreshToken: String? = null
}

/**
 * Values are read when a request is built, so later token or user changes do not affect requests
 * that already exist.
 */
open class AnalyticsRequest(apiId: String, baseInfo: GamebaseBaseInfo) : WebSocketRequest(
    "gamebase",
    apiId,
    baseInfo.serverApiVersion,
    baseInfo.appId,
    baseInfo.accessToken,
    5
) {
    init {
        // Throws NullPointerException when no user is set, so analytics requests can only be built
        // after login.
        addParameter("userId", baseInfo.userId!!)
        addPayload("appVersion", baseInfo.appVersion)
    }
}

class SetGameUserDataRequest(gameUserData: GameUserData, baseInfo: GamebaseBaseInfo) :
    AnalyticsRequest("setGameUserData", baseInfo) {
    init {
        addPayload("userLevel", gameUserData.userLevel)
    }
}

class SetLevelUpDataRequest(levelUpData: LevelUpData, gameUserData: GameUserData, baseInfo: GamebaseBaseInfo) :
    AnalyticsRequest("setLevelUpData", baseInfo) {
    init {
        // The event's level and the stored user level are both sent, and they may differ if the
        // stored data has not yet been merged.
        addPayload("levelUpLevel", levelUpData.userLevel)
        addPayload("userLevel", gameUserData.userLevel)
    }
}

class PurchaseCompleteRequest(paymentSeq: String, userData: GameUserData?, baseInfo: GamebaseBaseInfo) :
    AnalyticsRequest("purchaseComplete", baseInfo) {
    init {
        addPayload("paymentSeq", paymentSeq)
        // Without user data, the purchase is sent with no userLevel.
        userData?.let { addPayload("userLevel", it.userLevel) }
    }
}
