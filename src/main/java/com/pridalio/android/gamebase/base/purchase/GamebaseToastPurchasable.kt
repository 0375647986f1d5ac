/*
 * Works between the store billing library and the Gamebase server over the WebSocket connection. A
 * purchase runs in three steps. The server reserves a payment. The store is asked to pay, with the
 * paymentSeq inside its payload. consume sends that paymentSeq and the purchase token back, so the
 * server checks the purchase before the store purchase is consumed. Server calls all go through
 * newRequest and send, which pass failures to the caller's callback as (null, error).
 * retryTransaction replays consume for every purchase the store still reports.
 */
package com.pridalio.android.gamebase.base.purchase

import android.app.Activity
import billing.BillingStore
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.toastiap.nullResponseException
import com.pridalio.android.gamebase.websocket2.WebSocketRequest
import org.json.JSONArray
import org.json.JSONObject

/**
 * The store billing wrapper: store product details, purchases paid in the store and then checked
 * and consumed by the Gamebase server, and the receipt queries of the server.
 * A purchase the store does not report paid ends in [STORE_NOT_PAID]; nothing here makes it paid.
 */
class GamebaseToastPurchasable internal constructor(private val webSocket: GamebaseWebSocket?) {
    /**
     * Joins the given server products with the store's details: the first list holds the products
     * the store knows, the second those it does not.
     */
    fun requestProductDetails(
        activity: Activity,
        storeCode: String,
        items: List<PurchasableItem>,
        callback: (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit,
    ) {
        // Items without a marketItemId are not sent to the store query.
        val details = BillingStore.queryProductDetails(items.mapNotNull { it.marketItemId }).associateBy { it.marketItemId }
        // partition keeps the input order, and each item goes to exactly one of the two lists.
        val (known, unknown) = items.partition { details.containsKey(it.marketItemId) }
        callback(known.map {
            // getValue cannot miss here, because known holds only items whose id is a key of
            // details.
            val d = details.getValue(it.marketItemId!!)
            // The store's price, currency and title are used. With price 1.99 and currency USD,
            // the display text is "1.99 USD".
            PurchasableItem(it.itemSeq, it.gamebaseProductId, it.marketItemId, it.productType, it.isActive,
                d.price, d.currency, "${d.price} ${d.currency}", d.title)
        }, unknown, null)
    }

    /**
     * The server reserves a payment for itemSeq, the store is asked to pay it, and the server then
     * checks and consumes the paid purchase and returns its receipt.
     */
    fun purchase(
        activity: Activity,
        storeCode: String,
        itemSeq: Long,
        payload: JSONObject,
        callback: (PurchasableReceipt?, GamebaseException?) -> Unit,
    ) {
        val reserve = newRequest("reservePurchase", storeCode).apply {
            addParameter("itemSeq", itemSeq)
            addPayload("gamebasePayload", payload.toString())
        }
        send(reserve, callback) { reserved ->
            val paymentSeq = reserved.getString("paymentSeq")
            // consume reads this paymentSeq back from the store purchase's payload. That is what
            // ties a paid purchase to its reservation, in retryTransaction as well.
            val storePayload = JSONObject().put("paymentSeq", paymentSeq).put("gamebasePayload", payload).toString()
            BillingStore.launchPurchase(activity, reserved.getString("marketItemId"), storePayload) { code, paid ->
                if (code != BillingStore.OK || paid == null) {
                    // A non-OK store code or a missing purchase ends here, before any consume
                    // request reaches the server.
                    callback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, STORE_NOT_PAID, "The store did not pay the purchase (store code $code)."))
                } else {
                    consume(storeCode, paid, callback)
                }
            }
        }
    }

    fun requestItemListOfNotConsumed(activity: Activity, storeCode: String, configuration: PurchasableConfiguration?, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) =
        requestReceipts("getItemsOfNotConsumed", storeCode, configuration, callback)

    fun requestActivatedPurchases(activity: Activity, storeCode: String, configuration: PurchasableConfiguration?, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) =
        requestReceipts("getActivatedPurchases", storeCode, configuration, callback)

    fun requestSubscriptionsStatus(
        activity: Activity,
        storeCode: String,
        configuration: PurchasableConfiguration?,
        callback: (List<PurchasableSubscriptionStatus>?, GamebaseException?) -> Unit,
    ) {
        val request = newRequest("getSubscriptionsStatus", storeCode)
        // A null configuration sends allStores as false.
        request.addParameter("allStores", configuration?.allStores ?: false)
        send(request, callback) { body -> callback(body.list("subscriptions") { PurchasableSubscriptionStatus.from(it) }, null) }
    }

    /**
     * Purchases paid in the store but never consumed by the server (a lost answer) are sent to the
     * server again; null when nothing waits.
     */
    fun retryTransaction(activity: Activity, storeCode: String, callback: (PurchasableRetryTransactionResult?, GamebaseException?) -> Unit) {
        val pending = BillingStore.queryPurchases()
        if (pending.isEmpty()) return callback(null, null)
        val success = ArrayList<PurchasableReceipt>()
        val fail = ArrayList<PurchasableReceipt>()
        // left counts the answers still awaited. The result is delivered once, when the last
        // answer arrives, whatever order the answers come in.
        var left = pending.size
        pending.forEach { paid ->
            consume(storeCode, paid) { receipt, error ->
                synchronized(success) {
                    // Every answer takes the lock on success, so both lists and left change one
                    // answer at a time.
                    if (receipt != null && error == null) success.add(receipt)
                    else fail.add(PurchasableReceipt(JSONObject(paid.payload).getString("paymentSeq"), 0, null, paid.marketItemId, null, null, null, paid.purchaseToken, null))
                    // Example: three pending purchases, two accepted and one failing, give one
                    // callback after the third answer, with two receipts in successList and one in
                    // failList.
                    if (--left == 0) callback(PurchasableRetryTransactionResult().apply { successList = success; failList = fail }, null)
                }
            }
        }
    }

    /**
     * The store purchase is consumed only after the server accepts it. After a server failure,
     * this code leaves it unconsumed.
     */
    private fun consume(storeCode: String, paid: BillingStore.Purchase, callback: (PurchasableReceipt?, GamebaseException?) -> Unit) {
        val request = newRequest("consumePurchase", storeCode).apply {
            addParameter("paymentSeq", JSONObject(paid.payload).getString("paymentSeq"))
            addParameter("purchaseToken", paid.purchaseToken)
        }
        send(request, callback) { body ->
            BillingStore.consume(paid.purchaseToken)
            callback(PurchasableReceipt.from(body.getJSONObject("receipt")), null)
        }
    }

    /**
     * Shared by both receipt queries, which differ only in apiId. Both read the "receipts" list.
     */
    private fun requestReceipts(apiId: String, storeCode: String, configuration: PurchasableConfiguration?, callback: (List<PurchasableReceipt>?, GamebaseException?) -> Unit) {
        val request = newRequest(apiId, storeCode)
        request.addParameter("allStores", configuration?.allStores ?: false)
        send(request, callback) { body -> callback(body.list("receipts") { PurchasableReceipt.from(it) }, null) }
    }

    private fun newRequest(apiId: String, storeCode: String): WebSocketRequest {
        val systemInfo = GamebaseSystemInfo.getInstance()
        // The access token and user id are read when the request is built, and userId is sent only
        // when it is not null.
        return WebSocketRequest("iap", apiId, systemInfo.serverApiVersion.orEmpty(), systemInfo.appId.orEmpty(), Gamebase.getAccessToken(), 5).apply {
            addParameter("storeCode", storeCode)
            Gamebase.getUserID()?.let { addParameter("userId", it) }
        }
    }

    /** Failures go to onError as (null, error); a successful answer's JSON goes to onBody. */
    private fun <T> send(request: WebSocketRequest, onError: (T?, GamebaseException?) -> Unit, onBody: (JSONObject) -> Unit) {
        // Without a socket, nothing is sent and the caller gets NOT_INITIALIZED at once.
        val socket = webSocket ?: return onError(null, GamebaseError.newError(DOMAIN, NOT_INITIALIZED))
        socket.request(request) { _, response, error ->
            when {
                // The checks run in order: transport error, missing response, then server-side
                // failure. Only a successful response is reparsed from its text into JSON for
                // onBody.
                error != null -> onError(null, error)
                response == null -> onError(null, nullResponseException())
                !response.isSuccess -> onError(null, response.exception(DOMAIN, request.apiId))
                else -> onBody(JSONObject(response.toString()))
            }
        }
    }

    private fun <T> JSONObject.list(key: String, item: (JSONObject) -> T): List<T> {
        // A missing or non-array key yields an empty list, so {} and {"receipts": []} both give no
        // receipts.
        val array = optJSONArray(key) ?: JSONArray()
        return (0 until array.length()).map { item(array.getJSONObject(it)) }
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable"
        private const val NOT_INITIALIZED = 4001
        /**
         * Unlike NOT_INITIALIZED, this is public, so code outside the class can compare the error
         * code with it.
         */
        const val STORE_NOT_PAID = 4005
    }
}
