/*
 * Captures a receipt and exception when built and, when invoked with no arguments, hands both
 * unchanged to the wrapped data callback. Either value, or both, may be null.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class RequestPurchaseReceiptCallback(
    private val callback: GamebaseDataCallback<PurchasableReceipt>,
    private val receipt: PurchasableReceipt?,
    private val exception: GamebaseException?
) : () -> Unit {
    override fun invoke() {
        callback.onCallback(receipt, exception)
    }
}
