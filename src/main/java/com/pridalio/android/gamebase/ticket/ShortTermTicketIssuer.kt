/*
 * Asks the server for a short-term ticket over the WebSocket and turns the callback reply into a
 * suspend result. The result is Pair(ticket, error): on every path one side is null. The three
 * entry points differ only in the request they send: one built by the caller, a
 * ShortTermTicketRequest, or a ShortTermTicketSuspendRequest. All of them go through one private
 * function, which suspends until the response callback resumes it. Errors found locally use code
 * 8999.
 */
package com.pridalio.android.gamebase.ticket

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermTicketInfo
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.socket.SocketConnection
import com.pridalio.android.gamebase.request.ShortTermTicketRequest
import com.pridalio.android.gamebase.request.ShortTermTicketSuspendRequest
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import com.pridalio.android.gamebase.websocket2.WebSocketRequest
import com.pridalio.android.gamebase.reportGamebaseInternalError
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Sends the caller's request as it is. requestInfo is used only to log the userId.
 */
internal suspend fun issueShortTermTicketWithRequest(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
    request: WebSocketRequest
): Pair<String?, GamebaseException?> {
    return suspendIssueShortTermTicketInternal(webSocket, requestInfo, request)
}

/**
 * WebSocket을 통해 짧은 만료기간 티켓을 요청 및 발급한다.
 * @param webSocket             요청을 전송할 WebSocket 인스턴스
 * @param requestInfo           짧은 만료기간 티켓 요청 정보
 * @return 발급된 티켓과 오류의 Pair
 */
internal suspend fun issueShortTermTicket(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> {
    return suspendIssueShortTermTicketInternal(
        webSocket, requestInfo,
        ShortTermTicketRequest(requestInfo)
    )
}

internal suspend fun suspendIssueShortTermTicket(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo
): Pair<String?, GamebaseException?> {
    // Uses the suspend request variant. The response is handled exactly as in
    // issueShortTermTicket.
    return suspendIssueShortTermTicketInternal(webSocket, requestInfo, ShortTermTicketSuspendRequest(requestInfo))
}

/**
 * The caller stays suspended until resume is called. Each branch below resumes exactly once, and a
 * second resume on the same continuation would throw IllegalStateException.
 */
private suspend fun suspendIssueShortTermTicketInternal(
    webSocket: GamebaseWebSocket?,
    requestInfo: ShortTermsTicketRequestInfo,
    request: WebSocketRequest
): Pair<String?, GamebaseException?> = suspendCoroutine { continuation ->
    val TAG = "ShortTermTicket"

    // A null webSocket resumes at once with an error, and nothing is sent.
    if (webSocket == null) {
        val exception = GamebaseError.newErrorWithAppendMessage(
            "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
            8999,
            "'webSocket' is null"
        )
        continuation.resume(Pair(null, exception))
    } else {
        webSocket.request(request, object : ResponseCallback {
            override fun onResponse(connection: SocketConnection, response: GamebaseResponse?, exception: GamebaseException?) {
                Logger.v(TAG,
                    "${request.apiId}(${requestInfo.userId}) : $response"
                )

                // The transport outcome is checked first. The response is examined only when the
                // exception counts as success.
                if (GamebaseErrors.isSuccess(exception)) {
                    // A success with no response is treated as an internal error. It is logged,
                    // reported and returned, and no ticket is given.
                    if (response == null) {
                        val message = "GamebaseException is null but response is null, too!"
                        Logger.w(TAG, message)
                        val error = GamebaseError.newErrorWithAppendMessage(
                            "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                            8999, message
                        )

                        reportGamebaseInternalError(
                            "suspendIssueShortTermTicketInternal",
                            message,
                            error
                        )
                        continuation.resume(Pair(null, error))
                    } else if (response.isSuccess) {
                        // The ticket is taken by parsing the response's string form into
                        // ShortTermTicketInfo.
                        val shortTermTicket = ShortTermTicketInfo.from(response.toString())?.ticket
                        // A failed parse and a missing ticket field both end up here as null.
                        if (shortTermTicket == null) {
                            val message =
                                "Failed to convert response to ShortTermTicketInfo VO.\nresponse : $response"
                            Logger.w(TAG, message)
                            val error = GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.auth.ticket.ShortTermTicket",
                                8999, message
                            )

                            reportGamebaseInternalError(
                                "suspendIssueShortTermTicketInternal",
                                message,
                                error
                            )
                            continuation.resume(Pair(null, error))
                        } else {
                            continuation.resume(Pair(shortTermTicket, null))
                        }
                    } else {
                        // The server answered but reported failure, so its response is turned into
                        // an exception tagged with the request's apiId.
                        continuation.resume(Pair(null, response.toGamebaseException("com.pridalio.android.gamebase.auth.ticket.ShortTermTicket", request.apiId)))
                    }
                } else {
                    Logger.w(TAG, "webSocket.request() failed : $exception")
                    // A transport failure is passed on unchanged, with a null ticket.
                    continuation.resume(Pair(null, exception))
                }
            }
        })
    }
}
