/*
 * Reports a retry outcome with nothing in it. Each invocation builds a fresh
 * PurchasableRetryTransactionResult whose success and fail lists are both empty, and passes it
 * with a null error.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult

internal class RequestRetryTransactionSuccessCallback(
    private val callback: GamebaseDataCallback<PurchasableRetryTransactionResult>
) : () -> Unit {
    override fun invoke() {
        val result = PurchasableRetryTransactionResult().apply {
            successList = emptyList()
            failList = emptyList()
        }
        callback.onCallback(result, null)
    }
}
