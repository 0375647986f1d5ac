/*
 * One callback for each finished purchase with its market and receipt, and one for each IAP
 * attempt.
 */
package com.pridalio.android.gamebase.listener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Told of purchases: a completed one, and each try of the IAP module with its result.
 */
interface PurchaseListener {
    fun onPurchaseCompleted(marketCode: String, purchasableReceipt: PurchasableReceipt)

    /**
     * Everything after marketCode is nullable, so a listener must accept attempts carrying only
     * the app key and market.
     */
    fun onIapPurchase(
        iapAppkey: String,
        marketCode: String,
        signTime: Long?,
        keyHash: String?,
        certificationId: String?,
        lastPurchaseData: PurchasableReceipt?,
        error: GamebaseException?
    )
}
