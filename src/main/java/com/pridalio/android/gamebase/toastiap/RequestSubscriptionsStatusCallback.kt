/*
 * Holds a subscription-status list and exception captured earlier. When invoked with no arguments,
 * it delivers both unchanged, and possibly null, to the wrapped data callback, so delivery can run
 * apart from retrieval.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus

internal class RequestSubscriptionsStatusCallback(
    private val callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>,
    private val data: List<PurchasableSubscriptionStatus>?,
    private val exception: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(data, exception)
    }
}
