/*
 * Builds suspending WebSocket request pipelines from small higher-order functions, each of which
 * takes and returns a (client, request) -> Either function. sendRequest does the real send and
 * turns the client's callback into one suspended Either result. timeoutCall, retryCall and
 * delayedCall each wrap such a function. retryWithDelayCallInTimeout composes them so that a
 * single 500 ms delay comes first, then the timeout-limited call, then timeout-limited retries.
 * Failures travel as Left values, not thrown exceptions, so retryCall checks isRight and
 * timeoutCall catches only the timeout.
 */
package com.pridalio.android.gamebase.websocket

import arrow.core.Either
import arrow.core.compose
import arrow.core.curried
import arrow.core.left
import arrow.core.right
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.WebSocketClient
import com.pridalio.android.gamebase.websocket2.WebSocketRequest
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

// WebSocketRequest를 보낼때에, timeout 처리에 대해서 정리
// 500ms 지연 후 timeoutMs 제한을 둔 f를 호출하고, 실패하면 같은 f로 요청의 재시도 횟수만큼 재시도
val retryWithDelayCallInTimeout: (Long, suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse>) -> suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse> =
    { timeoutMs, f ->
        (delayedCall500Ms compose retryCall.curried()(timeoutCall(timeoutMs, f)) compose timeoutCall.curried()(timeoutMs))(f)
    }

// timeoutMs 안에 응답이 없으면 webSocketClient를 끊고 timeout 에러를 반환, webSocketClient가 null일 경우의 에러처리 추가
val timeoutCall: (Long, suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse>) -> suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse> =
    { timeoutMs, f ->
        { webSocketClient, webSocketRequest ->
            try {
                // withTimeout cancels the block once timeoutMs passes and throws
                // TimeoutCancellationException, which the catch below turns into a Left.
                withTimeout(
                    timeoutMs
                ) {
                    f(webSocketClient, webSocketRequest)
                }
            } catch (e: TimeoutCancellationException) {
                Logger.w("WebSocketUtil", "Timeout by SDK : No response until ${timeoutMs}ms.")
                // suspendCoroutine holds the result until disconnect runs its callback, so the
                // caller sees the timeout error only after the client has been disconnected.
                suspendCoroutine<Either<GamebaseException, GamebaseResponse>> { continuation ->
                    webSocketClient?.disconnect {
                        // Error code 101 keeps the timeout exception as its cause, and
                        // trackingTime stores the current wall-clock milliseconds as a string.
                        val exception = GamebaseError.newError("com.pridalio.android.gamebase.websocket.WebSocketUtil", 101, e)
                        exception.putExtra("trackingTime", System.currentTimeMillis().toString())
                        continuation.resume(exception.left())
                    } ?: continuation.resume(makeWebSocketClientNullError().left())
                }
            }
        }
    }

/**
 * The first call runs firstFunc and every retry runs retryFunc. In retryWithDelayCallInTimeout
 * both are the timeout-wrapped f.
 */
val retryCall: (suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse>, suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse>) -> suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse> =
    { firstFunc, retryFunc ->
        { webSocketClient, webSocketRequest ->

            val firstResult = firstFunc(webSocketClient, webSocketRequest)
            // A successful first attempt is returned at once and never retried.
            if (firstResult.isRight()) {
                firstResult
            } else {
                // The log tag uses the socket name and falls back to the request's apiId when the
                // client or its socket is null.
                val tag = webSocketClient?.socket?.name ?: webSocketRequest.apiId
                Logger.d("WebSocketUtil", "[$tag] Request failed")

                // The retry budget is read from the request's timeout field. For example, with 2
                // and every attempt failing, there are three calls in total and the logs read
                // "Request retry (1)" then "(0)". With 0 or less, the first failure is returned.
                var remainTryCount = webSocketRequest.timeout
                var retryResult = firstResult
                while (!retryResult.isRight() && remainTryCount > 0) {
                    remainTryCount--
                    Logger.d("WebSocketUtil", "Request retry ($remainTryCount)")

                    // Retries run back to back; the 500 ms delay in retryWithDelayCallInTimeout
                    // happens only once, before the first call.
                    retryResult = retryFunc(webSocketClient, webSocketRequest)
                }
                // If all attempts fail, this is the Left from the last attempt.
                retryResult
            }
        }
    }

val delayedCall500Ms: (suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse>) -> suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse> =
    { f ->
        delayedCall(500L, f)
    }

/**
 * delay is cancellable, so if the coroutine is cancelled while waiting, f is never called.
 */
val delayedCall: (Long, suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse>) -> suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse> =
    { delayMs, f ->
        { webSocketClient, webSocketRequest ->
            delay(delayMs)
            f(webSocketClient, webSocketRequest)
        }
    }

// 실제 request-response 처리에 수행
val sendRequest: suspend (WebSocketClient?, WebSocketRequest) -> Either<GamebaseException, GamebaseResponse> = { webSocketClient, webSocketRequest ->
    suspendCancellableCoroutine<Either<GamebaseException, GamebaseResponse>> { continuation ->
        webSocketClient?.send(webSocketRequest) { _, response, exception ->
            if (continuation.isActive) {
                // Because of the isActive check above, a callback that arrives after cancellation,
                // such as after timeoutCall's deadline, is ignored. An exception takes precedence
                // over any response.
                if (exception != null) {
                    continuation.resume(exception.left())
                } else if (response == null) {
                    // This uses the same code 999 as the null-client error; only the message tells
                    // the two apart.
                    continuation.resume(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.websocket.WebSocketUtil",
                            999,
                            "response is null!"
                        ).left()
                    )
                } else {
                    continuation.resume(response.right())
                }
            }
        } ?: continuation.resume(makeWebSocketClientNullError().left())
    }
}

/**
 * As a function, it creates a new exception on every call instead of sharing one instance.
 */
val makeWebSocketClientNullError: () -> GamebaseException = {
    GamebaseError.newErrorWithAppendMessage(
        "com.pridalio.android.gamebase.websocket.WebSocketUtil",
        999,
        "webSocketClient is null!"
    )
}
