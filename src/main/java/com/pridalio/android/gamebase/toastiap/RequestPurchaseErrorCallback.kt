/*
 * Holds a data callback and an exception. When run as a no-argument function, it passes a null
 * receipt together with that exception.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchaseErrorCallback(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val checkException: GamebaseException
) :
    () -> Unit {
    override fun invoke() {
        callback.onCallback(null, checkException)
    }
}
