/*
 * Resolves the socket reply to a lookup of products by market item id into a Result and resumes
 * the suspended caller with it. The same three failure checks as the single-product lookup run
 * first, in the same order. Only a successful response is parsed, and it is parsed into a list
 * rather than a single product.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.request.ProductsByMarketIdRequest
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.socket.SocketConnection
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.support.Result
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GamebaseProductsByMarketIdCallback(
    private val marketItemId: String,
    private val continuation: Continuation<Result<GamebaseException, List<GamebaseToastIap.GamebaseProduct>?>>,
    private val request: ProductsByMarketIdRequest
) : ResponseCallback {
    override fun onResponse(
        connection: SocketConnection,
        response: GamebaseResponse?,
        exception: GamebaseException?
    ) {
        // Logs the raw response before any check, so a null or failed reply is logged too.
        Logger.v("GamebaseToastIap", "getProductsWithMarketItemIdRequest($marketItemId) : $response")

        if (GamebaseErrors.isFailure(exception)) {
            continuation.resume(Result.failure(exception))
            return
        }

        if (response == null) {
            continuation.resume(Result.failure(nullResponseException()))
            return
        }

        if (!response.isSuccess) {
            continuation.resume(Result.failure(response.exception("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", request.reqType)))
            return
        }

        // Null here means the parse or its products field gave nothing. An empty list means the
        // server listed no products.
        val gamebaseProducts: List<GamebaseToastIap.GamebaseProduct>? = GamebaseToastIap.GamebaseProductListResponse.from(response.toString())?.products

        continuation.resume(Result.success(gamebaseProducts))
    }
}
