/*
 * Turns the socket reply to a product-list request into a (products, exception) Pair and resumes
 * the suspended caller, without the Result wrapper the single lookups use. Every failure resumes
 * with a null list. On success the parsed products are narrowed or widened by the requested item
 * type.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.request.ProductsRequest
import com.pridalio.android.gamebase.socket.SocketConnection
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GamebaseProductsCallback(
    private val requestItemType: GamebaseToastIap.RequestItemType,
    private val continuation: Continuation<Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?>>,
    private val request: ProductsRequest
) : ResponseCallback {
    override fun onResponse(
        connection: SocketConnection,
        response: GamebaseResponse?,
        exception: GamebaseException?
    ) {
        Logger.v("GamebaseToastIap", "getGamebaseProducts($requestItemType) : $response")

        if (GamebaseErrors.isFailure(exception)) {
            continuation.resume(null to exception)
            return
        }

        if (response == null) {
            continuation.resume(null to nullResponseException())
            return
        }

        if (!response.isSuccess) {
            continuation.resume(null to response.exception("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", request.reqType))
            return
        }

        val productListResponse: GamebaseToastIap.GamebaseProductListResponse? = GamebaseToastIap.GamebaseProductListResponse.from(response.toString())

        // ONLY_VALID keeps just the valid products. ALL appends the invalid ones after them, so 3
        // valid and 2 invalid give 5, with the valid three first. Missing parts count as empty, so
        // success never yields a null list.
        val gamebaseProducts: List<GamebaseToastIap.GamebaseProduct> = when (requestItemType) {
            GamebaseToastIap.RequestItemType.ONLY_VALID -> productListResponse?.products ?: listOf()
            GamebaseToastIap.RequestItemType.ALL        -> (productListResponse?.products ?: listOf()) + (productListResponse?.invalidProducts ?: listOf())
        }

        // This exception has already passed the failure check above, so it is whatever non-failure
        // value the socket layer supplied, possibly null.
        continuation.resume(gamebaseProducts to exception)
    }
}
