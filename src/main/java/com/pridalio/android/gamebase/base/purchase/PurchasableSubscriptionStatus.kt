/*
 * Holds one subscription's state and builds it from the server's JSON through from.
 */
package com.pridalio.android.gamebase.base.purchase

import org.json.JSONObject

/**
 * The state of one subscription as the Gamebase server returns it.
 */
class PurchasableSubscriptionStatus(
    val storeCode: String?,
    val paymentSeq: String?,
    val itemSeq: Long,
    val gamebaseProductId: String?,
    val marketItemId: String?,
    val statusCode: Int,
    val expiryTime: Long,
) {
    companion object {
        /**
         * Every key is optional. Missing strings give null, and a missing itemSeq, statusCode or
         * expiryTime gives 0, so 0 cannot be told apart from an absent value.
         */
        @JvmStatic
        fun from(json: JSONObject): PurchasableSubscriptionStatus = PurchasableSubscriptionStatus(
            json.optString("storeCode", null),
            json.optString("paymentSeq", null),
            json.optLong("itemSeq"),
            json.optString("gamebaseProductId", null),
            json.optString("marketItemId", null),
            json.optInt("statusCode"),
            json.optLong("expiryTime"),
        )
    }
}
