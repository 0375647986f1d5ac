/*
 * Three deletion requests share one shape. Each takes the version, app id and token from the
 * caller rather than from GamebaseSystemInfo and sends only the userId parameter. They differ only
 * in the API name they pass to AuthRequest.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.auth.request.AuthRequest

/** Deletes the user's account now. */
class WithdrawRequest(userId: String, token: String, serverApiVersion: String, appId: String) :
    AuthRequest("withdraw", serverApiVersion, appId, token) {
    init {
        addParameter("userId", userId)
    }
}

/** Schedules the deletion after the grace period; the answer holds temporaryWithdrawalInfo. */
class TemporaryWithdrawalRequest(userId: String, token: String, serverApiVersion: String, appId: String) :
    AuthRequest("temporaryWithdrawal", serverApiVersion, appId, token) {
    init {
        addParameter("userId", userId)
    }
}

/** Cancels a scheduled deletion. */
class CancelTemporaryWithdrawalRequest(userId: String, token: String, serverApiVersion: String, appId: String) :
    AuthRequest("cancelTemporaryWithdrawal", serverApiVersion, appId, token) {
    init {
        addParameter("userId", userId)
    }
}
