/*
 * Handles the socket reply to a lookup of one product by Gamebase product id and resumes the
 * waiting coroutine with a Result. The checks run in a fixed order. A reported failure, then a
 * missing response, then a server-side failure each resume with a failure and stop. Only a reply
 * that passes all three is parsed into a product.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.request.ProductRequest
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.socket.SocketConnection
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.support.Result
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class GamebaseProductCallback(
    private val gamebaseProductId: String,
    private val continuation: Continuation<Result<GamebaseException, GamebaseToastIap.GamebaseProduct?>>,
    private val request: ProductRequest
) : ResponseCallback {
    override fun onResponse(
        connection: SocketConnection,
        response: GamebaseResponse?,
        exception: GamebaseException?
    ) {
        Logger.v("GamebaseToastIap", "getProductWithGamebaseProductIdRequest($gamebaseProductId) : $response")

        // This check comes first, so any response that arrives with a failing exception is
        // ignored.
        if (GamebaseErrors.isFailure(exception)) {
            continuation.resume(Result.failure(exception))
            return
        }

        if (response == null) {
            continuation.resume(Result.failure(nullResponseException()))
            return
        }

        // The error is built from the response itself, tagged with this class name and the request
        // type.
        if (!response.isSuccess) {
            continuation.resume(Result.failure(response.exception("com.pridalio.android.gamebase.toastiap.GamebaseToastIap", request.reqType)))
            return
        }

        // A successful reply whose parse yields null, or has no product, still resumes as success
        // carrying null.
        val gamebaseProduct: GamebaseToastIap.GamebaseProduct? = GamebaseToastIap.GamebaseProductResponse.from(response.toString())?.product

        continuation.resume(Result.success(gamebaseProduct))
    }
}
