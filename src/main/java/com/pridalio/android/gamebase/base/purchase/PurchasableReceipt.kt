/*
 * Carries one purchase receipt that the server has checked, and builds it from the server's JSON
 * through from.
 */
package com.pridalio.android.gamebase.base.purchase

import org.json.JSONObject

/**
 * The receipt of a paid and server-checked purchase, as the Gamebase server returns it.
 */
class PurchasableReceipt(
    val paymentSeq: String,
    val itemSeq: Long,
    val gamebaseProductId: String?,
    val marketItemId: String?,
    val productType: String?,
    val price: Double?,
    val currency: String?,
    val purchaseToken: String?,
    val payload: String?,
) {
    /**
     * Leaves out productType and purchaseToken.
     */
    override fun toString(): String =
        "PurchasableReceipt(paymentSeq=$paymentSeq, itemSeq=$itemSeq, gamebaseProductId=$gamebaseProductId, " +
            "marketItemId=$marketItemId, price=$price, currency=$currency, payload=$payload)"

    companion object {
        /**
         * paymentSeq is read with getString, so a receipt without it throws JSONException. Every
         * other key is optional: itemSeq falls back to 0 and the strings fall back to null. price
         * is read only when the key is present, so a missing price stays null.
         */
        @JvmStatic
        fun from(json: JSONObject): PurchasableReceipt = PurchasableReceipt(
            json.getString("paymentSeq"),
            json.optLong("itemSeq"),
            json.optString("gamebaseProductId", null),
            json.optString("marketItemId", null),
            json.optString("productType", null),
            if (json.has("price")) json.getDouble("price") else null,
            json.optString("currency", null),
            json.optString("purchaseToken", null),
            json.optString("payload", null),
        )
    }
}
