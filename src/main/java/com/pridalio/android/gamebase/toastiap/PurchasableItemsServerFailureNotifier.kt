/*
 * Reports the stored exception, which may itself be null, to a purchasable-item callback with no
 * items whenever it is invoked as a () -> Unit.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class PurchasableItemsServerFailureNotifier(private val callback: GamebaseDataCallback<List<PurchasableItem>>, private val gbServerException: GamebaseException?) : () -> Unit {

    fun notifyServerFailure() {
        callback.onCallback(null, gbServerException)
    }

    override fun invoke() {
        notifyServerFailure()
    }
}
