/*
 * Adapts a two-argument subscription-status callback to a coroutine. Invoking it resumes the held
 * continuation with the data and error as a pair, so the suspended caller gets exactly what the
 * callback produced, including two nulls.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import kotlin.Pair
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class RequestSubscriptionsStatusResumer(
    private val continuation: Continuation<Pair<List<PurchasableSubscriptionStatus>?, GamebaseException?>>
) : (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit {
    override fun invoke(
        data: List<PurchasableSubscriptionStatus>?,
        e: GamebaseException?
    ) {
        continuation.resume(data to e)
    }
}
