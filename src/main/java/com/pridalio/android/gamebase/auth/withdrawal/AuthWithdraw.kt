/*
 * Sends withdrawal requests over the Gamebase web socket and turns their asynchronous replies into
 * suspend results. Each public method builds a request from the user ID and access token plus the
 * server API version and app ID held since construction. It passes that request to
 * gamebaseWebSocket.request with a private callback that owns the coroutine's continuation, then
 * suspends until the callback resumes it. Every callback checks in the same order: the transport
 * exception, then a null response, then the response's success flag, returning right after each
 * resume. Temporary withdrawal yields a Result carrying TemporaryWithdrawalInfo, while cancel and
 * withdraw yield null on success or the GamebaseException.
 */
package com.pridalio.android.gamebase.auth.withdrawal

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.exceptions.Validator
import com.pridalio.android.gamebase.request.CancelTemporaryWithdrawalRequest
import com.pridalio.android.gamebase.request.TemporaryWithdrawalRequest
import com.pridalio.android.gamebase.request.WithdrawRequest
import com.pridalio.android.gamebase.socket.SocketConnection
import com.pridalio.android.gamebase.support.Result
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Keeps no mutable state, so concurrent calls share only the socket and the two strings passed to
 * every request.
 */
internal class AuthWithdraw internal constructor(
    private val gamebaseWebSocket: GamebaseWebSocket,
    private val serverApiVersion: String,
    private val appId: String
) : Withdrawable, TemporaryWithdrawable {

    /**
     * Suspends until RequestTemporaryWithdrawalCallback resumes with either a failure Result or
     * the TemporaryWithdrawalInfo parsed from the reply body.
     */
    override suspend fun requestTemporaryWithdrawal(userId: String, accessToken: String): Result<GamebaseException, TemporaryWithdrawalInfo> = suspendCoroutine { continuation ->
        Logger.d(TAG, "requestTemporaryWithdrawal()")

        val request = TemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId)
        gamebaseWebSocket.request(request, RequestTemporaryWithdrawalCallback(continuation))
    }

    /**
     * Resolves to null when the server accepts the cancellation, otherwise to the exception
     * describing why it did not.
     */
    override suspend fun cancelTemporaryWithdrawal(userId: String, accessToken: String): GamebaseException? = suspendCoroutine { continuation ->
        Logger.d(TAG, "cancelTemporaryWithdrawal()")
        val request = CancelTemporaryWithdrawalRequest(userId, accessToken, serverApiVersion, appId)

        gamebaseWebSocket.request(request, CancelTemporaryWithdrawalCallback(continuation))
    }

    /**
     * Resolves to null on success, including the one server error code that
     * RequestWithdrawCallback accepts, otherwise to the error.
     */
    override suspend fun withdraw(userId: String, accessToken: String): GamebaseException? = suspendCoroutine { continuation ->
        Logger.d(TAG, "requestWithdraw()")
        // Runs inside the suspendCoroutine block but before the request is built, so the check
        // comes ahead of anything being sent.
        Validator.validateNotEmpty(userId, "userId")

        val request = WithdrawRequest(userId, accessToken, serverApiVersion, appId)
        gamebaseWebSocket.request(request, RequestWithdrawCallback(continuation))
    }

    /**
     * Holds the only reference to the caller's continuation; each branch of onResponse resumes it
     * once and returns, since resuming a suspendCoroutine continuation twice throws.
     */
    private class RequestTemporaryWithdrawalCallback(private val continuation: Continuation<Result<GamebaseException, TemporaryWithdrawalInfo>>) : ResponseCallback {

        override fun onResponse(socket: SocketConnection, response: GamebaseResponse?, exception: GamebaseException?) {
            if (!Gamebase.isSuccess(exception)) {
                // Relies on Gamebase.isSuccess reporting failure only for a non-null exception,
                // because the double-bang would throw on null.
                continuation.resume(Result.failure(exception!!))
                return
            }
            // A missing response with no exception is reported as error 3999 rather than left
            // unresumed, which would leave the caller suspended forever.
            if (response == null) {
                continuation.resume(Result.failure(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                        3999,
                        "'response' is null!"
                    )
                ))
                return
            }

            if (response.isSuccess) {
                // A body that fails to parse is logged at verbose level and treated like a token
                // without withdrawal info, so both cases end in the same 3999 failure.
                val token = try {
                    ValueObject.fromJson(response.body, AuthToken::class.java)
                } catch (e: Exception) {
                    Logger.v(TAG, e.message)
                    null
                }

                val withdrawalInfo = token?.temporaryWithdrawalInfo
                // Success needs both the parsed AuthToken and its temporaryWithdrawalInfo; a token
                // with a null info field still fails.
                if (token == null || withdrawalInfo == null) {
                    continuation.resume(Result.failure(
                        GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                            3999,
                            "Failed to get TemporaryWithdrawalInfo from response : $response"
                        )
                    ))
                    return
                }

                Logger.d(TAG, "Request temporary withdrawal successful")
                continuation.resume(Result.success(withdrawalInfo))
            } else {
                // A response that arrives but reports failure is turned into a GamebaseException
                // by the response itself, tagged with this class name and "withdraw".
                Logger.w(TAG, "Request temporary withdrawal failed (${response.body})")

                continuation.resume(Result.failure(response.toGamebaseException(
                    "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                    "withdraw"
                )))
            }
        }
    }

    /**
     * Follows the same check order as the temporary-withdrawal callback, but resumes with a bare
     * exception because the cancel call returns no data.
     */
    private class CancelTemporaryWithdrawalCallback(val continuation: Continuation<GamebaseException?>) : ResponseCallback {

        override fun onResponse(socket: SocketConnection, response: GamebaseResponse?, exception: GamebaseException?) {
            if (!Gamebase.isSuccess(exception)) {
                continuation.resume(exception)
                return
            }
            if (response == null) {
                continuation.resume(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                        3999,
                        "'response' is null!"
                    )
                )
                return
            }

            if (response.isSuccess) {
                Logger.d(TAG, "Cancel temporary withdrawal successful")
                continuation.resume(null)
            } else {
                Logger.w(TAG, "Cancel temporary withdrawal failed (${response.body})")

                continuation.resume(
                    response.toGamebaseException(
                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                        "withdraw"
                    )
                )
            }
        }
    }

    private class RequestWithdrawCallback(val continuation: Continuation<GamebaseException?>) : ResponseCallback {

        override fun onResponse(socket: SocketConnection, response: GamebaseResponse?, exception: GamebaseException?) {
            // Tests the exception for null directly instead of calling Gamebase.isSuccess as the
            // other two callbacks do, so any non-null exception ends the call.
            if (exception != null) {
                continuation.resume(exception)
                return
            }

            if (response == null) {
                continuation.resume(
                    GamebaseError.newErrorWithAppendMessage(
                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                        3999,
                        "'response' is null!"
                    )
                )
                return
            }

            // This error code is also treated as a successful withdrawal.
            if (response.isSuccess || response.errorCode == -4100401) {
                Logger.d(TAG, "Request withdraw successful")
                continuation.resume(null)
            } else {
                // Failures here are logged at verbose level, while the other two callbacks use
                // warning level for the same case.
                Logger.v(TAG, "Request withdraw failed (${response.body})")

                continuation.resume(
                    response.toGamebaseException(
                        "com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw",
                        "withdraw"
                    )
                )
            }
        }
    }

    companion object {
        /**
         * Log tag shared by the outer class and all three nested callbacks.
         */
        private const val TAG = "AuthWithdraw"
    }
}
