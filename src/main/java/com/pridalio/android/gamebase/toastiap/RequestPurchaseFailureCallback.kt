package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.support.Result

internal class RequestPurchaseFailureCallback(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val result: Result<GamebaseException, GamebaseToastIap.GamebaseProduct>
) : () -> Unit {
    override fun invoke() {
        // Only valid for a Result.Failure; any other result makes this cast throw
        // ClassCastException when the callback runs.
        val exception = (result as Result.Failure<GamebaseException, GamebaseToastIap.GamebaseProduct>).payload
        callback.onCallback(null, exception)
    }
}
