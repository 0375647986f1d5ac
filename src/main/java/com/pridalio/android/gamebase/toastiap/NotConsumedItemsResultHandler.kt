/*
 * Bridges a (receipts, exception) callback into a suspended coroutine by resuming it with both
 * values as one Pair.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class NotConsumedItemsResultHandler(private val continuation: Continuation<Pair<List<PurchasableReceipt>?, GamebaseException?>>) : (List<PurchasableReceipt>?, GamebaseException?) -> Unit {

    fun resumeWithResult(result: List<PurchasableReceipt>?, exception: GamebaseException?) {
        continuation.resume(result to exception)
    }

    /**
     * Every call resumes the continuation, so this should fire only once per suspension.
     */
    override fun invoke(result: List<PurchasableReceipt>?, exception: GamebaseException?) {
        resumeWithResult(result, exception)
    }
}
