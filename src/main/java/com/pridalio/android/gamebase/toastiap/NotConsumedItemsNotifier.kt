/*
 * Holds a callback with a list of not-yet-consumed receipts and an error, and delivers both when
 * it is invoked as a () -> Unit.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt

internal class NotConsumedItemsNotifier(private val callback: GamebaseDataCallback<List<PurchasableReceipt>>, private val data: List<PurchasableReceipt>?, private val exception: GamebaseException?) : () -> Unit {

    /**
     * Either value may be null.
     */
    fun notifyCallback() {
        callback.onCallback(data, exception)
    }

    override fun invoke() {
        notifyCallback()
    }
}
