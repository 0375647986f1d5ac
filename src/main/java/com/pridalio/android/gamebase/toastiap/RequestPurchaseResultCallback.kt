/*
 * Stores a receipt and exception and replays them into the wrapped data callback when invoked. The
 * values are passed as given, with no check that exactly one is set.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchaseResultCallback(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val data: PurchasableReceipt?,
    private val exception: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(data, exception)
    }
}
