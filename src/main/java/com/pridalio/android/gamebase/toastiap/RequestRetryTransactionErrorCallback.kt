/*
 * Sends no result and the stored, possibly null, exception to the wrapped
 * PurchasableRetryTransactionResult callback each time it is invoked.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult

internal class RequestRetryTransactionErrorCallback(
    private val callback: GamebaseDataCallback<PurchasableRetryTransactionResult>,
    private val exception: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(null, exception)
    }
}
