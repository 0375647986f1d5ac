/*
 * Implements the transfer-account operations over the Gamebase web socket. Each method builds a
 * request object carrying the server API version and app id given to the constructor, sends it,
 * and reports the outcome through its callback. Query, issue and renew parse the reply's result
 * data into a TransferAccountInfo, while the IdP-login transfer parses the whole reply into an
 * AuthToken. Only renewal validates its input locally, so it alone can fail without any network
 * call. Every error path passes null as the account info or token, so data reaches callers only
 * through onSuccess.
 */
package com.pridalio.android.gamebase.authtransfer

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.TransferAccountWithIdPLoginRequest
import com.pridalio.android.gamebase.authtransfer.TransferAccountApi.IdpLoginTransferAccountCallback
import com.pridalio.android.gamebase.authtransfer.TransferAccountApi.IssueTransferAccountCallback
import com.pridalio.android.gamebase.authtransfer.TransferAccountApi.QueryTransferAccountCallback
import com.pridalio.android.gamebase.authtransfer.TransferAccountApi.RenewTransferAccountCallback
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import com.pridalio.android.gamebase.transferaccount.IssueTransferAccountRequest
import com.pridalio.android.gamebase.transferaccount.QueryTransferAccountRequest
import com.pridalio.android.gamebase.transferaccount.RenewTransferAccountRequest
import java.util.regex.Pattern

/**
 * Every operation sends one request through request and checks the reply in a fixed order:
 * transport error, null response, unsuccessful response, then parsing.
 */
internal class TransferAccountService(
    private val gamebaseWebSocket: GamebaseWebSocket, private val serverApiVersion: String, private val appId: String
) : TransferAccountApi {
    /**
     * Log tag shared by every message written here.
     */
    private val TAG = "AuthTransfer"
    /**
     * Domain string given to every error built or mapped here, so errors from all four operations
     * carry the same domain.
     */
    private val CLASS_NAME = "com.pridalio.android.gamebase.auth.transfer.AuthTransfer"

    /**
     * Needs no user ID or access token; the account id and password may be null and go into the
     * request without any local check, unlike renewTransferAccount.
     */
    override fun requestTransferAccountWithIdpLogin(
        accountId: String?, accountPassword: String?,
        configuration: IdpLoginConfiguration, credential: IdpLoginCredential,
        callback: IdpLoginTransferAccountCallback
    ) {
        Logger.d(TAG, "requestTransferAccountWithIdpLogin()")

        val request = TransferAccountWithIdPLoginRequest(
            accountId, accountPassword, configuration, credential, serverApiVersion, appId
        )
        // The first lambda argument is ignored. Each branch returns after calling the callback, so
        // one reply leads to exactly one callback call.
        gamebaseWebSocket.request(request) { _, response, error ->
            if (error != null) {
                Logger.d(TAG, "requestTransferAccountWithIdpLogin failed($error).")
                callback.onError(null, error)
                return@request
            }
            if (response == null) {
                Logger.d(TAG, "requestTransferAccountWithIdpLogin failed. response is null")
                callback.onError(null, newNoResponseError())
                return@request
            }
            // Server-side failures are mapped by toGamebaseException with the API name given, which is
            // not always the method name.
            if (!response.isSuccess()) {
                Logger.v(TAG, "requestTransferAccountWithIdpLogin failed.(${response.toJsonString()}).")
                callback.onError(null, response.toGamebaseException(CLASS_NAME, "transferAccountWithIdPLogin"))
                return@request
            }

            try {
                // Unlike the other three operations, the token is read from the whole reply JSON,
                // not from resultData().
                val authToken = ValueObject.fromJson(response.toJsonString(), AuthToken::class.java)
                callback.onSuccess(authToken)
            } catch (exception: Exception) {
                Logger.e(TAG, "An exception occurred from requestTransferAccountWithIdpLogin : ${exception.message}")
                // A parse failure is reported as code 4 with the exception attached, not as a
                // server error.
                callback.onError(null, GamebaseError.newError(CLASS_NAME, 4, exception))
            }
        }
    }

    override fun renewTransferAccount(
        userId: String,
        accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: RenewTransferAccountCallback
    ) {
        // The configuration fields are read once and reused for the request built after validation
        // passes.
        val renewalModeType = configuration.renewalModeType
        val renewalTargetType = configuration.renewalTargetType
        val accountId = configuration.accountId
        val accountPassword = configuration.accountPassword
        Logger.d(TAG, "renewTransferAccount()")
        // Validation runs before any request is built. On failure onError is called synchronously
        // with code 3 and nothing is sent, for example MANUAL mode with a null password, or a
        // password containing a space.
        if (!isValidRenewConfiguration(configuration)) {
            callback.onError(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    CLASS_NAME,
                    3,
                    "The Account Password should be alphabet or number or one of the !@#\$%^&*()_+-=."
                )
            )
            return
        }
        // The argument order must match the RenewTransferAccountRequest constructor: user ID,
        // access token, mode, target, account id, password, then version and app id.
        val request = RenewTransferAccountRequest(
            userId,
            accessToken, renewalModeType, renewalTargetType, accountId, accountPassword, serverApiVersion,
            appId
        )
        gamebaseWebSocket.request(request) { _, response, error ->
            if (error != null) {
                Logger.d(TAG, "renewTransferAccount failed($error).")
                callback.onError(null, error)
                return@request
            }
            if (response == null) {
                Logger.d(TAG, "renewTransferAccount failed. response is null")
                callback.onError(null, newNoResponseError())
                return@request
            }
            if (!response.isSuccess()) {
                Logger.v(TAG, "renewTransferAccount failed.(${response.toJsonString()}).")
                // Here the API name passed for error mapping is the same as the method name.
                callback.onError(null, response.toGamebaseException(CLASS_NAME, "renewTransferAccount"))
                return@request
            }

            try {
                // resultData() is turned back into a JSON string so that ValueObject.fromJson can
                // map it onto TransferAccountInfo. A malformed or missing payload lands in the
                // catch below.
                val accountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.resultData()), TransferAccountInfo::class.java)
                callback.onSuccess(accountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occurred from renewTransferAccount : ${e.message}")
                callback.onError(null, GamebaseError.newError(CLASS_NAME, 4, e))
            }
        }
    }

    /**
     * Read-only lookup of the user's current transfer account. The request needs the user ID and
     * access token but takes no configuration.
     */
    override fun queryTransferAccount(userId: String, accessToken: String?, callback: QueryTransferAccountCallback) {
        Logger.d(TAG, "queryTransferAccount()")
        val request = QueryTransferAccountRequest(userId, accessToken, serverApiVersion, appId)
        gamebaseWebSocket.request(request) { _, response, error ->
            if (error != null) {
                Logger.d(TAG, "queryTransferAccount failed($error).")
                callback.onError(null, error)
                return@request
            }
            if (response == null) {
                Logger.d(TAG, "queryTransferAccount failed. response is null")
                callback.onError(null, newNoResponseError())
                return@request
            }
            if (!response.isSuccess()) {
                Logger.v(TAG, "Request queryTransferAccount failed (${response.toJsonString()})")
                // Server errors for this call are mapped under the API name getTransferAccount.
                callback.onError(null, response.toGamebaseException(CLASS_NAME, "getTransferAccount"))
                return@request
            }

            try {
                val accountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.resultData()), TransferAccountInfo::class.java)
                callback.onSuccess(accountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occur when try to askTransferAccount : " + e.message)
                callback.onError(null, GamebaseError.newError(CLASS_NAME, 4, e))
            }
        }
    }

    /**
     * Asks the server to create a transfer account for the user. Its reply is parsed the same way
     * as for query and renew.
     */
    override fun issueTransferAccount(userId: String, accessToken: String?, callback: IssueTransferAccountCallback) {
        Logger.d(TAG, "issueTransferAccount()")
        val request = IssueTransferAccountRequest(userId, accessToken, serverApiVersion, appId)
        gamebaseWebSocket.request(request) { _, response, error ->
            if (error != null) {
                Logger.d(TAG, "issueTransferAccount failed($error).")
                callback.onError(null, error)
                return@request
            }
            if (response == null) {
                Logger.d(TAG, "issueTransferAccount failed. response is null")
                callback.onError(null, newNoResponseError())
                return@request
            }
            if (!response.isSuccess()) {
                Logger.v(TAG, "Request issueTransferAccount failed (${response.toJsonString()})")
                callback.onError(null, response.toGamebaseException(CLASS_NAME, "issueTransferAccount"))
                return@request
            }

            try {
                val accountInfo = ValueObject.fromJson(JsonUtil.toJSONString(response.resultData()), TransferAccountInfo::class.java)
                callback.onSuccess(accountInfo)
            } catch (e: Exception) {
                Logger.e(TAG, "An exception occur when try to issueTransferAccount : " + e.message)
                callback.onError(null, GamebaseError.newError(CLASS_NAME, 4, e))
            }
        }
    }

    /**
     * The only case that skips the password check is AUTO mode with a null password, which returns
     * true. AUTO with "abc!" still goes through the pattern and passes. Any other mode with a null
     * password fails, because isValidAccountPassword rejects null.
     */
    fun isValidRenewConfiguration(config: TransferAccountRenewConfiguration): Boolean {
        return if (config.accountPassword == null && config.renewalModeType == RenewalModeType.AUTO) {
            true
        } else {
            isValidAccountPassword(config.accountPassword)
        }
    }

    /**
     * The pattern is applied with matches(), so every character of the password must belong to the
     * allowed set. For example, "abc_123" passes and "abc 123" fails on the space. Because the
     * quantifier is *, the empty string also matches. Null returns false without touching the
     * pattern.
     */
    fun isValidAccountPassword(password: String?): Boolean {
        val pattern = Pattern.compile(TransferAccountPatterns.ACCOUNT_PASSWORD_PATTERN)
        return if (password == null) {
            false
        } else pattern.matcher(password).matches()
    }

    /**
     * Shared by all four operations when the socket reports neither an error nor a response. It
     * uses code 3999 and appends the message "response null".
     */
    private fun newNoResponseError(): GamebaseException {
        return GamebaseError.newErrorWithAppendMessage(CLASS_NAME, 3999, "response null")
    }
}
