/*
 * Turns the callback-based purchase on GamebaseToastPurchasable into a suspend call. The coroutine
 * stays suspended until SuspendPurchaseResumer is invoked with a receipt and error, which then
 * become the returned pair.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlin.Pair
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

internal suspend fun GamebaseToastPurchasable.suspendPurchase(
    activity: Activity, storeCode: String, itemSeq: Long, gamebasePayload: JSONObject
): Pair<PurchasableReceipt?, GamebaseException?> = suspendCoroutine { continuation ->
    purchase(activity, storeCode, itemSeq, gamebasePayload, SuspendPurchaseResumer(continuation))
}
