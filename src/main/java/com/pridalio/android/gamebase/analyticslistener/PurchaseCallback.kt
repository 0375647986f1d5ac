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
     * @param playerId The player ID who purchased the product.
     * @param productId The product's ID to identify an item.
     * @param price The product's price.
     * @param currency The currency code.
     * @param transactionId (optional) The transaction's ID.
     * @param receipt (optional) The purchase receipt.
     * @param code The result code.
     * @param exception The error, if any.
     */
    public fun onPurchase(playerId: String, productId: String, price: Long?, currency: String?, transactionId: String?, receipt: PurchasableReceipt?, code: Int?, exception: GamebaseException?)
}
