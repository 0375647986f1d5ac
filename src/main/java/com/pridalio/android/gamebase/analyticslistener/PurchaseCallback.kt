package com.pridalio.android.gamebase.analyticslistener

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

/**
 * Callback interface for purchase results.
 */
public interface PurchaseCallback : GamebaseAnalyticsListener {

    /**
     * Called with the result of a purchase.
     *
     * @param iapAppkey The app key of the in-app purchase service.
     * @param marketCode The store's code.
     * @param signTime (optional) The sign time.
     * @param keyHash (optional) The key hash.
     * @param certificationId (optional) The certification ID.
     * @param receipt (optional) The purchase receipt.
     * @param userLevel The user's level stored when the result arrived, if any.
     * @param exception The error, if any.
     */
    public fun onPurchase(iapAppkey: String, marketCode: String, signTime: Long?, keyHash: String?, certificationId: String?, receipt: PurchasableReceipt?, userLevel: Int?, exception: GamebaseException?)
}
