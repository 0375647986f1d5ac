/*
 * Reports a check failure to a purchasable-item callback when invoked. The item list is always
 * null, and only the stored exception is passed.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class PurchasableItemsCheckFailureNotifier(private val callback: GamebaseDataCallback<List<PurchasableItem>>, private val checkException: GamebaseException?) : () -> Unit {

    fun notifyCheckFailure() {
        callback.onCallback(null, checkException)
    }

    override fun invoke() {
        notifyCheckFailure()
    }
}
