package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.support.Result2

internal class RequestPurchaseFailureCallback(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val result: Result2<GamebaseException, GamebaseToastIap.GamebaseProduct>
) : () -> Unit {
    override fun invoke() {
        // Only valid for a Result2.Failure; any other result makes this cast throw
        // ClassCastException when the callback runs.
        val exception = (result as Result2.Failure<GamebaseException, GamebaseToastIap.GamebaseProduct>).payload
        callback.onCallback(null, exception)
    }
}
