/*
 * Every public call first runs check and, on failure, posts an error notifier without starting any
 * work. Otherwise a coroutine turns callback-style requests to the web socket or
 * GamebaseToastPurchasable into suspended calls and posts the outcome through mainHandler. Item
 * lists take two steps: the server list is fetched into serverProducts, then the store is asked
 * for details of those products. initialize must run first because it creates purchasable, and
 * release clears it again.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analyticsimpl.GamebaseAnalytics
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastIapConfiguration
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus
import com.pridalio.android.gamebase.listener.PurchaseListener
import com.pridalio.android.gamebase.request.ProductRequest
import com.pridalio.android.gamebase.request.ProductsRequest
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support.Result
import kotlin.coroutines.suspendCoroutine
import org.json.JSONArray
import org.json.JSONObject

/**
 * The IAP module: product lists of the Gamebase server joined with the store's details, purchases
 * through [GamebaseToastPurchasable], and the receipt queries. Results reach the callbacks on the
 * main thread.
 */
class GamebaseToastIap internal constructor(
    private val activity: Activity,
    private val webSocket: GamebaseWebSocket?,
    private val configuration: GamebaseToastIapConfiguration,
) : GamebaseSystemInfo.OnSystemInfoListener {
    /**
     * ONLY_VALID backs requestItemListPurchasable and ALL backs requestItemListAtIAPConsole; the
     * type is handed on to the server and store callbacks.
     */
    enum class RequestItemType { ONLY_VALID, ALL }

    class GamebaseProduct(
        val gamebaseProductId: String?,
        val itemSeq: Long,
        val marketItemId: String?,
        val productType: String?,
        val isActive: Boolean,
    ) {
        fun toPurchasableItem() = PurchasableItem(itemSeq, gamebaseProductId, marketItemId, productType, isActive)

        companion object {
            // Absent string keys become null through the optString fallback, an absent itemSeq
            // becomes 0, and an absent isActive counts as active, so a sparse entry still parses.
            fun from(json: JSONObject) = GamebaseProduct(
                json.optString("gamebaseProductId", null),
                json.optLong("itemSeq"),
                json.optString("marketItemId", null),
                json.optString("productType", null),
                json.optBoolean("isActive", true),
            )
        }
    }

    class GamebaseProductResponse(val product: GamebaseProduct?) {
        companion object {
            /**
             * Malformed JSON yields null, while a body without "product" yields a response whose
             * product is null.
             */
            fun from(json: String): GamebaseProductResponse? = runCatching {
                GamebaseProductResponse(JSONObject(json).optJSONObject("product")?.let { GamebaseProduct.from(it) })
            }.getOrNull()
        }
    }

    class GamebaseProductListResponse(val products: List<GamebaseProduct>?, val invalidProducts: List<GamebaseProduct>?) {
        companion object {
            fun from(json: String): GamebaseProductListResponse? = runCatching {
                val body = JSONObject(json)
                // Either array may be absent and then stays null rather than empty. An entry that
                // is not an object makes getJSONObject throw, and runCatching turns the whole
                // response into null.
                GamebaseProductListResponse(body.optJSONArray("products")?.products(), body.optJSONArray("invalidProducts")?.products())
            }.getOrNull()

            private fun JSONArray.products() = (0 until length()).map { GamebaseProduct.from(getJSONObject(it)) }
        }
    }

    /**
     * Starts as the configured store code; onStoreCodeChanged is its only writer.
     */
    var storeCode: String = configuration.storeCode
        private set

    private var purchasable: GamebaseToastPurchasable? = null
    private var analytics: PurchaseListener? = null
    /**
     * Bound to the main looper, so every posted notifier runs on the UI thread whichever thread
     * the coroutine finished on.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The server products of the last list request; the store is asked for their details. */
    @Volatile
    private var serverProducts: List<GamebaseProduct> = emptyList()

    /**
     * Wraps the web socket, which may be null, in a new GamebaseToastPurchasable and replaces any
     * earlier one; the returned error is always null.
     */
    fun initialize(): GamebaseException? {
        purchasable = GamebaseToastPurchasable(webSocket)
        return null
    }

    fun release() {
        purchasable = null
        analytics = null
    }

    internal fun setAnalytics(analytics: GamebaseAnalytics) {
        this.analytics = analytics
    }

    /** This module sends no report of its own. */
    @Suppress("UNUSED_PARAMETER")
    fun setInternalReport(report: GamebaseInternalReport) {
    }

    /**
     * A null code is ignored, keeping the last known store code.
     */
    override fun onStoreCodeChanged(storeCode: String?) {
        storeCode?.let { this.storeCode = it }
    }

    fun requestItemListPurchasable(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) =
        requestItemList(activity, RequestItemType.ONLY_VALID, callback)

    fun requestItemListAtIAPConsole(activity: Activity, callback: GamebaseDataCallback<List<PurchasableItem>>) =
        requestItemList(activity, RequestItemType.ALL, callback)

    /**
     * A server failure ends the job before the store is asked. serverProducts changes only after a
     * successful server answer, so a failed call keeps the previous list.
     */
    private fun requestItemList(activity: Activity, requestItemType: RequestItemType, callback: GamebaseDataCallback<List<PurchasableItem>>) {
        // The error notifier is posted rather than called, so even a failed check answers
        // asynchronously on the main thread.
        check()?.let { return post(PurchasableItemsCheckFailureNotifier(callback, it)) }
        CoroutineLauncher.launch {
            val (products, serverError) = requestGbServerJob(webSocket, requestItemType)
            if (products == null) return@launch post(PurchasableItemsServerFailureNotifier(callback, serverError))
            // Stored first because requestProductDetailsList reads this field rather than taking
            // the list as a parameter.
            serverProducts = products
            val (items, sdkError) = requestItemListPurchasableIapSdkJob(purchasable, activity, requestItemType)
            if (sdkError != null) return@launch post(PurchasableItemsSdkFailureNotifier(callback, sdkError))
            post(PurchasableItemsSuccessNotifier(callback, items))
        }
    }

    /**
     * Suspends until GamebaseProductsCallback, given the continuation and the request, resumes
     * with a product list or an error. The store code is read when the request is built.
     */
    internal suspend fun getGamebaseProductsWithRequestItemType(
        webSocket: GamebaseWebSocket,
        requestItemType: RequestItemType,
    ): Pair<List<GamebaseProduct>?, GamebaseException?> = suspendCoroutine { continuation ->
        val request = ProductsRequest(storeCode)
        webSocket.request(request, GamebaseProductsCallback(requestItemType, continuation, request))
    }

    /**
     * Asks the store about the products in serverProducts, so it uses whatever the last server
     * fetch stored, or an empty list before any fetch. The storeCode parameter shadows the
     * property.
     */
    suspend fun requestProductDetailsList(
        purchasable: GamebaseToastPurchasable,
        activity: Activity,
        storeCode: String,
        requestItemType: RequestItemType,
    ): Pair<List<PurchasableItem>?, GamebaseException?> = suspendCoroutine { continuation ->
        purchasable.requestProductDetails(activity, storeCode, serverProducts.map { it.toPurchasableItem() },
            RequestProductDetailsCallback(requestItemType, continuation))
    }

    /** Purchase of the product with a gamebaseProductId; payload is the game's own text, if any. */
    fun requestPurchase(activity: Activity, gamebaseProductId: String, payload: String?, callback: GamebaseDataCallback<PurchasableReceipt>) {
        check()?.let { return post(RequestPurchaseCheckErrorCallback(callback, it)) }
        CoroutineLauncher.launch {
            val result = suspendCoroutine<Result<GamebaseException, GamebaseProduct?>> { continuation ->
                val request = ProductRequest(storeCode, gamebaseProductId)
                webSocket!!.request(request, GamebaseProductCallback(gamebaseProductId, continuation, request))
            }
            if (result is Result.Failure) return@launch post(RequestPurchaseFailureCallback(callback, Result.failure(result.payload)))
            val product = (result as Result.Success).payload
            // A product the server does not return, or returns as inactive, is refused with
            // PURCHASE_INACTIVE_PRODUCT_ID before the store is involved.
            if (product == null || !product.isActive) {
                return@launch post(RequestPurchaseNewErrorCallback(callback, GamebaseError.newErrorWithAppendMessage(DOMAIN, PURCHASE_INACTIVE_PRODUCT_ID, "Inactive product: $gamebaseProductId")))
            }
            // The server's itemSeq, not the gamebaseProductId, is what the store purchase uses.
            val (receipt, error) = purchaseItem(activity, product.itemSeq, payload)
            post(RequestPurchaseReceiptCallback(callback, receipt, error))
        }
    }

    /** Purchase of the product with an itemSeq. */
    fun requestPurchase(activity: Activity, itemSeq: Long, callback: GamebaseDataCallback<PurchasableReceipt>) {
        // This overload skips the server lookup and the active check, buying the itemSeq directly
        // with no payload.
        check()?.let { return post(RequestPurchaseErrorCallback(callback, it)) }
        CoroutineLauncher.launch {
            val (receipt, error) = purchaseItem(activity, itemSeq, null)
            post(RequestPurchaseResultCallback(callback, receipt, error))
        }
    }

    /**
     * Shared by both purchase paths. A null payload becomes "" under developerPayload, and every
     * outcome, success or failure, goes to analytics before being returned.
     */
    private suspend fun purchaseItem(activity: Activity, itemSeq: Long, payload: String?): Pair<PurchasableReceipt?, GamebaseException?> {
        val gamebasePayload = JSONObject().put("developerPayload", payload ?: "")
        val (receipt, error) = purchasable!!.suspendPurchase(activity, storeCode, itemSeq, gamebasePayload)
        // A null appKey is reported as an empty string; the three nulls are fields this call
        // leaves unset.
        analytics?.onIapPurchase(configuration.appKey ?: "", storeCode, null, null, null, receipt, error)
        return receipt to error
    }

    fun requestItemListOfNotConsumed(activity: Activity, configuration: PurchasableConfiguration?, callback: GamebaseDataCallback<List<PurchasableReceipt>>) {
        check()?.let { return post(NotConsumedItemsNotifier(callback, null, it)) }
        CoroutineLauncher.launch {
            // The callback-style store query is suspended until NotConsumedItemsResultHandler
            // resumes it with receipts and error as a pair.
            val (receipts, error) = suspendCoroutine { purchasable!!.requestItemListOfNotConsumed(activity, storeCode, configuration, NotConsumedItemsResultHandler(it)) }
            post(NotConsumedItemsNotifier(callback, receipts, error))
        }
    }

    fun requestActivatedPurchases(activity: Activity, configuration: PurchasableConfiguration?, callback: GamebaseDataCallback<List<PurchasableReceipt>>) {
        check()?.let { return post(ActivatedPurchasesNotifier(callback, null, it)) }
        CoroutineLauncher.launch {
            val (receipts, error) = suspendCoroutine { purchasable!!.requestActivatedPurchases(activity, storeCode, configuration, ActivatedPurchasesResultHandler(it)) }
            post(ActivatedPurchasesNotifier(callback, receipts, error))
        }
    }

    /**
     * Unlike the other calls, this one launches no coroutine; the store callback itself chooses
     * which notifier to post.
     */
    fun requestRetryTransaction(activity: Activity, callback: GamebaseDataCallback<PurchasableRetryTransactionResult>) {
        check()?.let { return post(RequestRetryTransactionErrorCallback(callback, it)) }
        // An error wins over a result. A null result with no error goes to
        // RequestRetryTransactionSuccessCallback, and otherwise the result is delivered with a
        // null error.
        purchasable!!.retryTransaction(activity, storeCode) { result, error ->
            when {
                error != null -> post(RequestRetryTransactionErrorCallback(callback, error))
                result == null -> post(RequestRetryTransactionSuccessCallback(callback))
                else -> post { callback.onCallback(result, null) }
            }
        }
    }

    fun requestSubscriptionsStatus(activity: Activity, configuration: PurchasableConfiguration?, callback: GamebaseDataCallback<List<PurchasableSubscriptionStatus>>) {
        check()?.let { return post(RequestSubscriptionsStatusCallback(callback, null, it)) }
        CoroutineLauncher.launch {
            val (statuses, error) = suspendCoroutine { purchasable!!.requestSubscriptionsStatus(activity, storeCode, configuration, RequestSubscriptionsStatusResumer(it)) }
            post(RequestSubscriptionsStatusCallback(callback, statuses, error))
        }
    }

    /** A purchase job needs the module started and a logged-in user. */
    private fun check(): GamebaseException? = when {
        purchasable == null || webSocket == null -> GamebaseError.newError(DOMAIN, PURCHASE_NOT_INITIALIZED)
        Gamebase.getUserID().isNullOrEmpty() -> GamebaseError.newError(DOMAIN, NOT_LOGGED_IN)
        else -> null
    }

    /**
     * Every outcome leaves through here, so callbacks always run on the main thread.
     */
    private fun post(notifier: () -> Unit) {
        mainHandler.post(notifier)
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.toastiap.GamebaseToastIap"
        const val NOT_LOGGED_IN = 2
        const val PURCHASE_NOT_INITIALIZED = 4001
        const val PURCHASE_INACTIVE_PRODUCT_ID = 4004
    }
}

/**
 * Builds the error for a request that got no body. The domain text equals GamebaseToastIap's
 * private DOMAIN, which this top-level function cannot reach.
 */
internal fun nullResponseException(): GamebaseException =
    GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", 9999, "The server sent no response.")
