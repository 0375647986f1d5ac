/*
 * Keeps an item callback with an exception and, when invoked, reports that exception with a null
 * item list. This is the same shape as the other failure notifiers.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem

internal class PurchasableItemsSdkFailureNotifier(private val callback: GamebaseDataCallback<List<PurchasableItem>>, private val iapSdkException: GamebaseException?) : () -> Unit {

    fun notifySdkFailure() {
        callback.onCallback(null, iapSdkException)
    }

    override fun invoke() {
        notifySdkFailure()
    }
}
