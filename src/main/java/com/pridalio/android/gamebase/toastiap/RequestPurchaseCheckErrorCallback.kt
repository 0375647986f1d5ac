/*
 * Reports a stored exception later: invoking it passes a null receipt and that exception to the
 * wrapped GamebaseDataCallback, so the report can be queued and run afterwards.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchaseCheckErrorCallback(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val checkException: GamebaseException
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(null, checkException)
    }
}
