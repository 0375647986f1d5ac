/*
 * Receives a purchase's receipt and error through its function signature and resumes the stored
 * continuation with them as a pair. This is how suspendPurchase gets its result once purchase
 * calls back.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlin.Pair
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class SuspendPurchaseResumer(private val continuation: Continuation<Pair<PurchasableReceipt?, GamebaseException?>>) : (PurchasableReceipt?, GamebaseException?) -> Unit {
    override fun invoke(
        receipt: PurchasableReceipt?,
        e: GamebaseException?
    ) {
        continuation.resume(receipt to e)
    }
}
