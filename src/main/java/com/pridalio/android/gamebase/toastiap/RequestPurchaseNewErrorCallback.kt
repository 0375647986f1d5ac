/*
 * Wraps a data callback so that running it later reports a null receipt with the stored exception.
 * That exception may be null, so the callback can receive two nulls.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchaseNewErrorCallback(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val newException: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(null, newException)
    }
}
