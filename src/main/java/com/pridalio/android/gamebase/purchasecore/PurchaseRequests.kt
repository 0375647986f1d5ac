/*
 * Every method first calls refuse, which checks the module and then the activity. If one is
 * missing, it sends the error to the callback and returns true, and the method stops without
 * touching the module. Otherwise the call goes to the module with a callback that passes its data
 * and error through unchanged.
 */
package com.pridalio.android.gamebase.purchasecore

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap

/**
 * Hands each purchase call of the static wrapper to the IAP module. Without a started module
 * (before initialize) or without an activity the callback gets the error at once.
 */
object PurchaseRequests {
    private const val DOMAIN = "com.pridalio.android.gamebase.purchasecore.PurchaseRequests"

    /**
     * Generic over the callback's data type, so one check serves every result type; the error's
     * data is always null. With both missing, the not-initialized error wins since it is checked
     * first.
     */
    private fun <T> refuse(iap: GamebaseToastIap?, activity: Activity?, callback: GamebaseDataCallback<T>?): Boolean {
        val error: GamebaseException = when {
            iap == null -> GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseToastIap.PURCHASE_NOT_INITIALIZED, "Gamebase is not initialized.")
            activity == null -> GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "Argument 'activity' cannot be null")
            else -> return false
        }
        // A null callback makes the refusal silent, yet returning true still stops the caller.
        callback?.onCallback(null, error)
        return true
    }

    @JvmStatic
    fun getReceiptByTransactionId(iap: GamebaseToastIap?, activity: Activity?, transactionId: Long, callback: GamebaseDataCallback<PurchasableReceipt?>?) {
        if (refuse(iap, activity, callback)) return
        // The !! cannot fail, because refuse returned false only with both non-null; this overload
        // takes the numeric transaction id.
        iap!!.requestPurchase(activity!!, transactionId) { data, e -> callback?.onCallback(data, e) }
    }

    @JvmStatic
    fun getPurchasableItems(iap: GamebaseToastIap?, activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem?>?>?) {
        if (refuse(iap, activity, callback)) return
        // Asks the module's purchasable list; getConsumableItems below asks its console list
        // instead.
        iap!!.requestItemListPurchasable(activity!!) { data, e -> callback?.onCallback(data, e) }
    }

    @JvmStatic
    fun getConsumableItems(iap: GamebaseToastIap?, activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem?>?>?) {
        if (refuse(iap, activity, callback)) return
        iap!!.requestItemListAtIAPConsole(activity!!) { data, e -> callback?.onCallback(data, e) }
    }

    @JvmStatic
    fun getReceiptsByConfiguration(
        iap: GamebaseToastIap?, activity: Activity?, configuration: PurchasableConfiguration?,
        callback: GamebaseDataCallback<List<PurchasableReceipt?>?>?,
    ) {
        if (refuse(iap, activity, callback)) return
        // The configuration is passed on as given, null included.
        iap!!.requestActivatedPurchases(activity!!, configuration) { data, e -> callback?.onCallback(data, e) }
    }

    @JvmStatic
    fun getConsumableReceipts(
        iap: GamebaseToastIap?, activity: Activity?, configuration: PurchasableConfiguration?,
        callback: GamebaseDataCallback<List<PurchasableReceipt>?>?,
    ) {
        if (refuse(iap, activity, callback)) return
        // Unlike getReceiptsByConfiguration, results arrive as a list of non-null receipts.
        iap!!.requestItemListOfNotConsumed(activity!!, configuration) { data, e -> callback?.onCallback(data, e) }
    }

    /** orderId is the game's own text for the purchase (Gamebase.Purchase's transactionId). */
    @JvmStatic
    fun getReceipt(iap: GamebaseToastIap?, activity: Activity?, productId: String?, orderId: String?, callback: GamebaseDataCallback<PurchasableReceipt?>?) {
        if (refuse(iap, activity, callback)) return
        // A null productId is refused only after the module and activity checks, with error code
        // 3; ?: Unit keeps the return a Unit when the callback is null.
        if (productId == null) return callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "Argument 'itemKey' cannot be null")) ?: Unit
        // orderId may be null and reaches the module as given.
        iap!!.requestPurchase(activity!!, productId, orderId) { data, e -> callback?.onCallback(data, e) }
    }

    @JvmStatic
    fun retryTransaction(iap: GamebaseToastIap?, activity: Activity?, callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>?) {
        if (refuse(iap, activity, callback)) return
        iap!!.requestRetryTransaction(activity!!) { data, e -> callback?.onCallback(data, e) }
    }

    @JvmStatic
    fun getSubscriptionStatuses(
        iap: GamebaseToastIap?, activity: Activity?, configuration: PurchasableConfiguration?,
        callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>?>,
    ) {
        if (refuse(iap, activity, callback)) return
        // The callback here is non-null, so it always receives the result.
        iap!!.requestSubscriptionsStatus(activity!!, configuration) { data, e -> callback.onCallback(data, e) }
    }
}
