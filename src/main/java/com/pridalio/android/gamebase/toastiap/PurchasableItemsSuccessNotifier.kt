/*
 * Delivers the result list to a purchasable-item callback with a null exception when invoked. The
 * list is passed as given, even when it is null.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class PurchasableItemsSuccessNotifier(private val callback: GamebaseDataCallback<List<PurchasableItem>>, private val resultProducts: List<PurchasableItem>?) : () -> Unit {

    fun notifySuccess() {
        callback.onCallback(resultProducts, null)
    }

    override fun invoke() {
        notifySuccess()
    }
}
