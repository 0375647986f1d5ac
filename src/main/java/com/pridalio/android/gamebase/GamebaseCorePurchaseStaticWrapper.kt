/*
 * Exposes the in-app purchase calls as static functions for Java callers. Each one stores the
 * given activity on the GamebaseCore singleton when it is not null, then hands the request to the
 * matching PurchaseRequests function together with the singleton's toastIap. No function here
 * checks initialization or login itself, returns a value or invokes the callback directly, so
 * results arrive only through what PurchaseRequests does with the callback. A null activity is
 * still passed on to PurchaseRequests; only the caching step is skipped.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.purchasecore.PurchaseRequests

class GamebaseCorePurchaseStaticWrapper {
    companion object {
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getReceiptByTransactionId(
            activity: Activity?,
            transactionId: Long,
            callback: GamebaseDataCallback<PurchasableReceipt?>?,
        ) {
            // The let block calls cacheActivity only for a non-null activity, so a null argument
            // leaves whatever the singleton cached before untouched. Every function in this class
            // follows the same pattern.
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            // transactionId is a primitive Long, so unlike the other arguments it can never be
            // null on its way to PurchaseRequests.
            PurchaseRequests.getReceiptByTransactionId(GamebaseCore.getInstance().toastIap, activity, transactionId, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getPurchasableItems(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem?>?>?) { //상품 목록 조회
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            PurchaseRequests.getPurchasableItems(GamebaseCore.getInstance().toastIap, activity, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getReceiptsByConfiguration(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableReceipt?>?>?,
        ) { // 적용할 상품 조회 옵션에 따른 영수증 목록 조회
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            PurchaseRequests.getReceiptsByConfiguration(GamebaseCore.getInstance().toastIap, activity, configuration, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getReceiptByProductId(
            activity: Activity?, productId: String?,
            callback: GamebaseDataCallback<PurchasableReceipt?>?,
        ) { //상품 ProductID로 영수증 조회
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            // This is the same PurchaseRequests.getReceipt that getReceiptByProductAndOrderId
            // uses, with null passed in the orderId position, so only productId comes from the
            // caller.
            PurchaseRequests.getReceipt(GamebaseCore.getInstance().toastIap, activity, productId, null, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getReceiptByProductAndOrderId(
            activity: Activity?,
            productId: String?,
            orderId: String?,
            callback: GamebaseDataCallback<PurchasableReceipt?>?,
        ) { // 상품을 ProductID와 OrderID로 영수증 조회
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            // Both ids are forwarded exactly as given; either may be null, and nothing is checked
            // before the call.
            PurchaseRequests.getReceipt(GamebaseCore.getInstance().toastIap, activity, productId, orderId, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getConsumableItems(activity: Activity?, callback: GamebaseDataCallback<List<PurchasableItem?>?>?) {
            // 소진형 아이템 조회
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            PurchaseRequests.getConsumableItems(GamebaseCore.getInstance().toastIap, activity, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getConsumableReceipts(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableReceipt>?>?,
        ) { // 적용할 상품 조회 옵션에 따른 소진형 아이템 영수증 목록 조회
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            // The callback's list holds non-null PurchasableReceipt elements, unlike
            // getReceiptsByConfiguration, whose list elements are nullable.
            PurchaseRequests.getConsumableReceipts(GamebaseCore.getInstance().toastIap, activity, configuration, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun retryTransaction(activity: Activity?, callback: GamebaseDataCallback<PurchasableRetryTransactionResult?>?) { // 결제 재시도 메소드
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            // Only the cached singleton state, the activity and the callback reach
            // PurchaseRequests.retryTransaction; the caller names no product or transaction.
            PurchaseRequests.retryTransaction(GamebaseCore.getInstance().toastIap, activity, callback)
        }

        /**
         * callback is declared non-null here, unlike every other function in this class, so Kotlin
         * callers cannot pass null for it.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getSubscriptionStatuses(
            activity: Activity?,
            configuration: PurchasableConfiguration?,
            callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>?>,
        ) { // 적용할 상품 조회 옵션에 따른 구독 상태 목록 조회
            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }
            PurchaseRequests.getSubscriptionStatuses(GamebaseCore.getInstance().toastIap, activity, configuration, callback)
        }
    }
}
