/*
 * Builds the requests for issuing, querying and renewing a transfer account. Each subclass fixes
 * its api id, and the base class adds the user id and reorders its arguments into AuthRequest's
 * order, so callers pass only the values that vary.
 */
package com.pridalio.android.gamebase.transferaccount

import com.pridalio.android.gamebase.auth.request.AuthRequest
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType

/**
 * Transfer-account requests; gamebaseToken carries the user's Gamebase token (header).
 * The answer's resultData is the TransferAccountInfo.
 */
open class TransferAccountRequest(
    apiId: String, userId: String, gamebaseToken: String?, serverApiVersion: String, appId: String
) : AuthRequest(apiId, serverApiVersion, appId, gamebaseToken) {
    /**
     * Every transfer-account request carries userId as a parameter, while the renewal fields below
     * go in the payload.
     */
    init {
        addParameter("userId", userId)
    }
}

class IssueTransferAccountRequest(userId: String, gamebaseToken: String?, serverApiVersion: String, appId: String) :
    TransferAccountRequest("issueTransferAccount", userId, gamebaseToken, serverApiVersion, appId)

class QueryTransferAccountRequest(userId: String, gamebaseToken: String?, serverApiVersion: String, appId: String) :
    TransferAccountRequest("queryTransferAccount", userId, gamebaseToken, serverApiVersion, appId)

class RenewTransferAccountRequest(
    userId: String, gamebaseToken: String?, renewalModeType: RenewalModeType, renewalTargetType: RenewalTargetType,
    accountId: String?, accountPassword: String?, serverApiVersion: String, appId: String
) : TransferAccountRequest("renewTransferAccount", userId, gamebaseToken, serverApiVersion, appId) {
    init {
        // Enum names, not ordinals, are sent for the renewal mode and target. Account id and
        // password are handed to payload as given, null included.
        payload("renewalModeType", renewalModeType.name)
        payload("renewalTargetType", renewalTargetType.name)
        payload("accountId", accountId)
        payload("accountPassword", accountPassword)
    }
}
