package com.pridalio.android.gamebase.authtransfer

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential

/**
 * Methods return nothing; every outcome is delivered only through the given callback.
 */
internal interface TransferAccountApi {
    /**
     * Renews the transfer account.
     * 
     * @param userId user ID
     * @param accessToken the user's Gamebase access token
     * @param configuration renewal mode, renewal target, account id and password
     * @param callback callback
     */
    fun renewTransferAccount(
        userId: String, accessToken: String?,
        configuration: TransferAccountRenewConfiguration,
        callback: RenewTransferAccountCallback
    )

    /**
     * Queries the transfer account.
     * 
     * @param userId user ID
     * @param accessToken the user's Gamebase access token
     * @param callback callback
     */
    fun queryTransferAccount(userId: String, accessToken: String?, callback: QueryTransferAccountCallback)

    /**
     * Issues a transfer account.
     * 
     * @param userId user ID
     * @param accessToken the user's Gamebase access token
     * @param callback callback
     */
    fun issueTransferAccount(userId: String, accessToken: String?, callback: IssueTransferAccountCallback)

    /**
     * Requests an account transfer with an IdP login.
     *
     * @param accountId transfer account id
     * @param accountPassword transfer account password
     * @param configuration configuration
     * @param credential credential
     * @param callback callback
     */
    fun requestTransferAccountWithIdpLogin(
        accountId: String?, accountPassword: String?,
        configuration: IdpLoginConfiguration, credential: IdpLoginCredential,
        callback: IdpLoginTransferAccountCallback
    )

    /**
     * TransferAccountService always passes null as accountInfo to onError; the error comes from
     * the transport, the server response or parsing.
     */
    interface QueryTransferAccountCallback {
        fun onSuccess(accountInfo: TransferAccountInfo)
        fun onError(accountInfo: TransferAccountInfo?, error: GamebaseException?)
    }

    interface IssueTransferAccountCallback {
        fun onSuccess(accountInfo: TransferAccountInfo)
        fun onError(accountInfo: TransferAccountInfo?, error: GamebaseException?)
    }

    interface RenewTransferAccountCallback {
        fun onSuccess(accountInfo: TransferAccountInfo)
        fun onError(accountInfo: TransferAccountInfo?, error: GamebaseException?)
    }

    /**
     * Likewise, the token given to onError is always null in TransferAccountService.
     */
    interface IdpLoginTransferAccountCallback {
        fun onSuccess(token: AuthToken)
        fun onError(token: AuthToken?, error: GamebaseException?)
    }
}
