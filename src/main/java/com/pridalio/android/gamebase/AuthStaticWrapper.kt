/*
 * Provides static, Java-callable entry points for login, logout, IdP account mapping, withdrawal,
 * account transfer and token or profile queries, and hands the real work to the auth object held
 * by GamebaseCore. Most login and mapping calls check their arguments, cache the activity and
 * check initialization, then ask GamebaseCore for the launching status. They go on in a private
 * on...Launched handler only when that request brings no exception and a code that isHttpSuccess
 * accepts; otherwise the caller gets a "Launching" error 3701. Results come back through private
 * on...Result or on...Finished helpers, which usually pass the outcome to the caller's callback
 * and then record it through internalReport when one exists. Argument errors use code 3, and an
 * uninitialized SDK or a missing auth object uses code 1, both in this wrapper's DOMAIN.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.data.BanInfo
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import com.pridalio.android.gamebase.support.TextUtil
import java.util.Locale

/**
 * Static entry points for authorization and Identity Provider (IdP) linking / unlinking.
 */
class AuthStaticWrapper {

    companion object {
        private const val TAG = "GamebaseCoreAuthStaticWrapper"
        /**
         * Domain for every argument, initialization and missing-auth error built here; launching
         * failures use the separate "Launching" domain instead.
         */
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreAuthStaticWrapper"

        /**
         * Drops null keys so that report methods get maps whose keys are all usable strings, even
         * when a Java caller put a null key into a map typed as non-null. A null input stays null
         * rather than becoming an empty map, and callers that need a non-null map add "?:
         * emptyMap()" themselves. Example: {"provider_name": "guest", null: 1} becomes
         * {"provider_name": "guest"}.
         */
        private fun toNonNullKeyMap(map: Map<String, Any>?): Map<String, Any>? {
            if (map == null) return null
            return map.filterKeys { it != null }
        }

        /**
         * Collects only what is already stored (last provider, third IdP code, sub code, extra
         * params) into a fresh mutable map. login and loginForLastLoggedInProvider use it for
         * their report payload and never send it to auth. On a fresh install with nothing stored,
         * the result is an empty map.
         */
        private fun buildLoginParams(): MutableMap<String, Any> {
            val params = HashMap<String, Any>()
            val provider = Gamebase.getLastLoggedInProvider()
            if (provider != null) params["provider_name"] = provider
            val auth = GamebaseCore.getInstance().auth
            if (auth != null) {
                val idp = auth.lastLoggedInThirdIdPCode
                if (idp != null) params["thirdIdPCode"] = idp
            }
            // Each preference read has its own try block, so a failing read only leaves out its
            // own key; the other keys are still collected and the map is still returned.
            try {
                val subCode = PreferencesUtil.getString("gamebase_sub_code", null)
                if (subCode != null) params["sub_code"] = subCode
            } catch (_: Exception) {}
            try {
                val extra = PreferencesUtil.getMap("authExtraParams")
                if (extra != null) params["extra_params"] = extra
            } catch (_: Exception) {}
            return params
        }

        /**
         * Gives null, with only a warning log, when the SDK is not initialized or auth is null;
         * otherwise it returns auth's token as is. No callback or report is involved.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun getAccessToken(): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "getAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.accessToken
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun getAuthProviderAccessToken(idpCode: String?): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "getAuthProviderAccessToken() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            // Both null and "" give null here without asking auth, unlike getAuthProviderUserID,
            // which lets "" through.
            if (idpCode.isNullOrEmpty()) return null
            // The code is lowercased with the default locale before the lookup, so "Google" and
            // "google" ask auth for the same provider.
            return GamebaseCore.getInstance().auth?.getProviderAccessToken(idpCode.lowercase(Locale.getDefault()))
        }

        /**
         * Reads internalReport at call time and hands it down, so this overload reports its logout
         * through logoutWithReport with a null credential map.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun logout(activity: Activity?, callback: GamebaseCallback?) {
            logoutWithReport(activity, null, GamebaseCore.getInstance().internalReport, callback)
        }

        /**
         * The checks run in the order activity, ticket, initialization. Null arguments get a code
         * 3 error with no report; the uninitialized case is the first one reported, since the
         * ticket is known to be non-null by then.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun addMappingForciblyWithTicket(
            activity: Activity?,
            forcingMappingTicket: ForcingMappingTicket?,
            callback: GamebaseDataCallback<AuthToken>?,
        ) {
            if (activity == null) {
                Logger.w(TAG, "addMappingForcibly() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMappingForcibly() : activity is null")
                callback?.onCallback(null, error)
                return
            }
            if (forcingMappingTicket == null) {
                Logger.w(TAG, "addMappingForcibly() : forcingMappingTicket is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMappingForcibly() : forcingMappingTicket is null")
                callback?.onCallback(null, error)
                return
            }
            // The activity is cached before the initialization check, so even a call that fails as
            // uninitialized leaves its activity stored in GamebaseCore.
            GamebaseCore.getInstance().cacheActivity(activity)
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMappingForcingTicket(forcingMappingTicket, error)
                return
            }
            // The rest of the work happens inside the launching-status callback, so the result
            // reaches the caller asynchronously through onTicketMappingLaunched and never from
            // this method's own stack frame.
            GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, launchingException ->
                onTicketMappingLaunched(callback, forcingMappingTicket, activity, launchingStatus, launchingException)
            }
        }

        /**
         * providerName is not checked here. A null name is passed unchanged through
         * onRemoveMappingLaunched to auth.removeMapping, and it is not lowercased on the way.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun removeMapping(activity: Activity?, providerName: String?, callback: GamebaseCallback?) {
            // removeMapping reports nothing at any step. The caller's callback is handed straight
            // to auth.removeMapping.
            if (activity == null) {
                Logger.w(TAG, "removeMapping() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "removeMapping() : activity is null")
                callback?.onCallback(error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "removeMapping() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(error)
                return
            }
            // Only a launching failure or a missing auth object produces an error here; after
            // that, the result comes from auth.removeMapping calling the caller's callback.
            GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, launchingException ->
                onRemoveMappingLaunched(callback, activity, providerName, launchingStatus, launchingException)
            }
        }

        /**
         * credentialInfo is optional and may stay null all the way to
         * auth.addMappingForciblyWithLogin. Only the activity, the provider name and the forcing
         * key are required, and failures of those checks are not reported.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun addMappingForciblyWithProvider(
            activity: Activity?,
            providerName: String?,
            forcingMappingKey: String?,
            credentialInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?,
        ) {
            if (activity == null) {
                Logger.w(TAG, "addMappingForcibly() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMappingForcibly() : activity is null")
                callback?.onCallback(null, error)
                return
            }
            if (providerName == null) {
                Logger.w(TAG, "addMappingForcibly() : providerName is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMappingForcibly() : providerName is null")
                callback?.onCallback(null, error)
                return
            }
            if (forcingMappingKey == null) {
                Logger.w(TAG, "addMappingForcibly() : forcingMappingKey is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMappingForcibly() : forcingMappingKey is null")
                callback?.onCallback(null, error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                // toNonNullKeyMap keeps a null credentialInfo as null, so the report receives null
                // rather than an empty map when the caller sent no credentials.
                GamebaseCore.getInstance().internalReport?.reportMappingForcingKey(forcingMappingKey, providerName, toNonNullKeyMap(credentialInfo), error)
                return
            }
            GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, launchingException ->
                onProviderKeyMappingLaunched(callback, forcingMappingKey, providerName, credentialInfo, activity, launchingStatus, launchingException)
            }
        }

        /**
         * Unlike the forcible variants, this method reports every failure, including a null
         * activity or a null providerName. In that case the report gets the name exactly as
         * passed, which may be null.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun addMapping(
            activity: Activity?,
            providerName: String?,
            credentialInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?,
        ) {
            if (activity == null) {
                Logger.w(TAG, "addMapping() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMapping() : activity is null")
                callback?.onCallback(null, error)
                // The report is sent after the callback. This order is the same in every failure
                // branch and in every result helper of this wrapper.
                GamebaseCore.getInstance().internalReport?.reportMappingForIdp(providerName, toNonNullKeyMap(credentialInfo), error)
                return
            }
            if (providerName == null) {
                Logger.w(TAG, "addMapping() : providerName is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMapping() : providerName is null")
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMappingForIdp(providerName, toNonNullKeyMap(credentialInfo), error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMappingForIdp(providerName, toNonNullKeyMap(credentialInfo), error)
                return
            }
            // providerName is non-null from here on. onMappingLaunched passes it to
            // addMappingWithProvider with its original case, whereas onLoginLaunched lowercases it
            // first.
            GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, launchingException ->
                onMappingLaunched(callback, providerName, credentialInfo, activity, launchingStatus, launchingException)
            }
        }

        /**
         * Same as the other logout overload, but the caller's credentialInfo goes to auth.logout
         * and, after null keys are filtered, into the logout report.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun logout(activity: Activity?, credentialInfo: Map<String, Any>?, callback: GamebaseCallback?) {
            logoutWithReport(activity, credentialInfo, GamebaseCore.getInstance().internalReport, callback)
        }

        /**
         * Argument failures report an empty map, because there may be no credentialInfo yet. Once
         * credentialInfo is known to be non-null, the filtered caller map is reported instead.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun addMappingByCredential(
            activity: Activity?,
            credentialInfo: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?,
        ) {
            if (activity == null) {
                Logger.w(TAG, "addMapping() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMapping() : activity is null")
                callback?.onCallback(null, error)
                // emptyMap() is used even for a null activity when credentialInfo is present, so
                // the report for this branch never carries the caller's credentials.
                GamebaseCore.getInstance().internalReport?.reportMapping(emptyMap(), error)
                return
            }
            if (credentialInfo == null) {
                Logger.w(TAG, "addMapping() : credentialInfo is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMapping() : credentialInfo is null")
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMapping(emptyMap(), error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "addMapping() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMapping(toNonNullKeyMap(credentialInfo), error)
                return
            }
            GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, launchingException ->
                onCredentialMappingLaunched(callback, credentialInfo, activity, launchingStatus, launchingException)
            }
        }

        /**
         * Only the activity is checked here. The report passed in is used for every outcome, so a
         * caller can pass null to send the call without any logout report, since every use goes
         * through report?.
         */
        @JvmStatic
        fun logoutWithReport(activity: Activity?, credentialInfo: Map<String, Any>?, report: GamebaseInternalReport?, callback: GamebaseCallback?) {
            if (activity == null) {
                Logger.w(TAG, "logout() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "logout() : activity is null")
                callback?.onCallback(error)
                // The null-activity failure is reported as well, with the error first and the
                // filtered credentials second, the same argument order onLogoutFinished uses.
                report?.reportLogout(error, toNonNullKeyMap(credentialInfo))
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            // logoutWithMap neither checks nor caches the activity. Direct callers of
            // logoutWithMap pass the activity to auth.logout unchecked.
            logoutWithMap(activity, credentialInfo, report, callback)
        }

        /**
         * Requires all three of activity, credentialInfo and forcingMappingKey. Failures of these
         * checks answer with code 3 and are not reported; only the uninitialized case and later
         * outcomes reach reportForcingMappingCredential.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun addMappingForciblyByKey(
            activity: Activity?,
            credentialInfo: Map<String, Any>?,
            forcingMappingKey: String?,
            callback: GamebaseDataCallback<AuthToken>?,
        ) {
            if (activity == null) {
                Logger.w(TAG, "addMappingForcibly() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMappingForcibly() : activity is null")
                callback?.onCallback(null, error)
                return
            }
            if (credentialInfo == null) {
                Logger.w(TAG, "addMappingForcibly() : credentialInfo is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMappingForcibly() : credentialInfo is null")
                callback?.onCallback(null, error)
                return
            }
            if (forcingMappingKey == null) {
                Logger.w(TAG, "addMappingForcibly() : forcingMappingKey is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "addMappingForcibly() : forcingMappingKey is null")
                callback?.onCallback(null, error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "addMappingForcibly() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                // credentialInfo is non-null at this point, so toNonNullKeyMap returns a map and
                // the emptyMap() fallback is never taken here.
                GamebaseCore.getInstance().internalReport?.reportForcingMappingCredential(forcingMappingKey, toNonNullKeyMap(credentialInfo) ?: emptyMap(), error)
                return
            }
            // credentialInfo is wrapped into an IdpLoginCredential only after the launching check
            // passes, inside onCredentialKeyMappingLaunched.
            GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, launchingException ->
                onCredentialKeyMappingLaunched(callback, forcingMappingKey, credentialInfo, activity, launchingStatus, launchingException)
            }
        }

        /**
         * Needs no activity and caches nothing. Both the uninitialized failure and the final auth
         * outcome are reported through reportCancelWithdrawal.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun cancelTemporaryWithdrawal(callback: GamebaseCallback?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "cancelTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(error)
                GamebaseCore.getInstance().internalReport?.reportCancelWithdrawal(error)
                return
            }
            // When auth is null, the callback gets error code 1, the same code as an
            // uninitialized SDK, and no report is sent.
            GamebaseCore.getInstance().auth?.let { auth ->
                auth.cancelTemporaryWithdrawal { exception ->
                    onCancelWithdrawalFinished(callback, exception)
                }
            } ?: callback?.onCallback(GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * Needs no activity. The uninitialized failure is reported with a null
         * TransferAccountInfo, and the final outcome is reported with whatever info auth returned.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun issueTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "issueTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportIssueTransfer(null, error)
                return
            }
            GamebaseCore.getInstance().auth?.let { auth ->
                auth.askTransferAccount { transferAccountInfo, exception ->
                    onTransferInfoReceived(callback, transferAccountInfo, exception)
                }
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * Initialization is checked before the argument, so a null config on an uninitialized SDK
         * is answered with code 1, not code 3.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        fun renewTransferAccount(
            renewConfig: TransferAccountRenewConfiguration?,
            callback: GamebaseDataCallback<TransferAccountInfo>?,
        ) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "renewTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                // renewConfig may still be null here, and it is passed to the report as is.
                GamebaseCore.getInstance().internalReport?.reportRenewTransfer(renewConfig, null, error)
                return
            }
            if (renewConfig == null) {
                Logger.w(TAG, "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "renewTransferAccount() : 'TransferAccountRenewConfiguration' is null")
                callback?.onCallback(null, error)
                // The argument failure is reported with both config and info null.
                GamebaseCore.getInstance().internalReport?.reportRenewTransfer(null, null, error)
                return
            }
            GamebaseCore.getInstance().auth?.let { auth ->
                auth.renewTransferAccount(renewConfig) { transferAccountInfo, exception ->
                    onTransferRenewed(callback, renewConfig, transferAccountInfo, exception)
                }
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        fun transferAccountWithIdPLogin(
            accountId: String?,
            accountPassword: String?,
            callback: GamebaseDataCallback<AuthToken>?,
        ) {
            // Only accountId goes to the report. The password is passed only to auth.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "transferAccountWithIdPLogin() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportTransferAccount(accountId, null, error)
                return
            }
            // Null credentials are checked only after initialization. They get a plain code 3
            // error with no appended message and no report, while every other outcome of this
            // method is reported.
            if (accountId == null || accountPassword == null) {
                Logger.w(TAG, "transferAccountWithIdPLogin() : accountId or accountPassword is null")
                val error = GamebaseError.newError(DOMAIN, 3)
                callback?.onCallback(null, error)
                return
            }
            // accountId is captured in the lambda so that onTransferIdPResult can report it next
            // to the returned token.
            GamebaseCore.getInstance().auth?.let { auth ->
                auth.transferAccountWithIdPLogin(accountId, accountPassword) { authToken, exception ->
                    onTransferIdPResult(callback, accountId, authToken, exception)
                }
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun getAuthProviderProfile(providerName: String?): AuthProviderProfile? {
            // Like the other synchronous getters, an uninitialized SDK only logs a warning and
            // gives null; no error object is created.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "getAuthProviderProfile() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            if (providerName.isNullOrEmpty()) return null
            // Lowercased with the default locale, so "Facebook" looks up the same profile as
            // "facebook".
            return GamebaseCore.getInstance().auth?.getProviderProfile(providerName.lowercase(Locale.getDefault()))
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun getAuthMappingList(): List<String>? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "getAuthMappingList() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            // Null when not initialized or when auth is null. Otherwise the list comes
            // from auth unchanged.
            return GamebaseCore.getInstance().auth?.authMappingInfoKeyList
        }

        /**
         * Every failure is reported through reportWithdraw, including the null-activity case that
         * comes before initialization is even checked.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        @GamebaseCore.InitRequired
        fun withdraw(activity: Activity?, callback: GamebaseCallback?) {
            if (activity == null) {
                Logger.w(TAG, "withdraw() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "withdraw() : activity is null")
                callback?.onCallback(error)
                GamebaseCore.getInstance().internalReport?.reportWithdraw(error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "withdraw() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(error)
                GamebaseCore.getInstance().internalReport?.reportWithdraw(error)
                return
            }
            // When auth is null, only the callback is told, with code 1, and there is no
            // reportWithdraw. Otherwise onWithdrawFinished both answers and reports.
            GamebaseCore.getInstance().auth?.withdraw(activity) { exception ->
                onWithdrawFinished(callback, exception)
            } ?: callback?.onCallback(GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * The ticket is checked first and the activity only later, inside internalLogin. A null
         * ticket is reported with an empty credential map and the null ticket itself.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        fun changeLogin(
            activity: Activity?,
            forcingMappingTicket: ForcingMappingTicket?,
            callback: GamebaseDataCallback<AuthToken>?,
        ) {
            if (forcingMappingTicket == null) {
                Logger.w(TAG, "changeLogin() : 'forcingMappingTicket' is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "changeLogin() : 'forcingMappingTicket' is null")
                GamebaseCore.getInstance().internalReport?.reportChangeLogin(HashMap(), forcingMappingTicket, error)
                callback?.onCallback(null, error)
                return
            }

            // The ticket is turned into a credential map: its IdP code as provider_name, its
            // access token as gamebase_access_token, and ignore_already_logged_in set to true.
            val credentialInfo: MutableMap<String, Any> = HashMap()
            credentialInfo["provider_name"] = forcingMappingTicket.idPCode
            credentialInfo["gamebase_access_token"] = forcingMappingTicket.accessToken
            credentialInfo["ignore_already_logged_in"] = true

            // toMap() hands internalLogin a separate read-only copy, while the report receives the
            // original map with the same entries. internalLogin's own failures (null activity,
            // uninitialized SDK, launching error) come back through this lambda, so each of them
            // still reaches reportChangeLogin.
            internalLogin(activity, credentialInfo.toMap()) { authToken, exception ->
                onTicketMappingResult(callback, credentialInfo, forcingMappingTicket, authToken, exception)
            }
        }

        /**
         * Null activity or providerName gets code 3 with no report. From the initialization check
         * onward, every outcome is reported through reportLoginProvider.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        fun login(
            activity: Activity?,
            providerName: String?,
            params: Map<String, Any>?,
            callback: GamebaseDataCallback<AuthToken>?,
        ) {
            if (activity == null) {
                Logger.w(TAG, "login() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "login() : activity is null")
                callback?.onCallback(null, error)
                return
            }
            if (providerName == null) {
                Logger.w(TAG, "login() : providerName is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "login() : providerName is null")
                callback?.onCallback(null, error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            // Stored values are collected first and the caller's params are put over them, so a
            // caller key wins on a clash. Example: stored provider_name "guest" plus caller
            // {"provider_name": "google"} gives "google" in authParams.
            val authParams = buildLoginParams()
            val nonNullParams = toNonNullKeyMap(params)
            if (nonNullParams != null) {
                authParams.putAll(nonNullParams)
            }
            // authParams is built before this check so that the uninitialized failure can report
            // the same payload the later launching failures use.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "login() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportLoginProvider(providerName, authParams, error)
                return
            }
            // authParams only feeds the reports. auth.loginWithProvider is given the caller's
            // original params, passed along separately in this call.
            GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, launchingException ->
                onLoginLaunched(callback, providerName, authParams, activity, params, launchingStatus, launchingException)
            }
        }

        /**
         * Nothing is checked here; internalLogin does the checks. Because every internalLogin
         * outcome, error or success, passes through this lambda, each one is reported by
         * reportLogin with the filtered credentialInfo, which may be null.
         */
        @JvmStatic
        fun loginWithCredentialInfo(activity: Activity?, credentialInfo: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
            internalLogin(activity, credentialInfo) { authToken, exception ->
                onCredentialLoginResult(callback, credentialInfo, authToken, exception)
            }
        }

        @JvmStatic
        fun logoutWithMap(activity: Activity?, credentialInfo: Map<String, Any>?, report: GamebaseInternalReport?, callback: GamebaseCallback?) {
            // This initialization check is the only one on the direct path. The uninitialized
            // failure goes to the given report, not to GamebaseCore's internalReport.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "logout() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(error)
                report?.reportLogout(error, toNonNullKeyMap(credentialInfo))
                return
            }
            // Every logout outcome goes through onLogoutFinished. When auth is null, only
            // the callback is told.
            GamebaseCore.getInstance().auth?.logout(activity, credentialInfo) { exception ->
                onLogoutFinished(callback, report, credentialInfo, exception)
            } ?: callback?.onCallback(GamebaseError.newError(DOMAIN, 1))
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun queryTransferAccount(callback: GamebaseDataCallback<TransferAccountInfo>?) {
            // Needs no activity. The uninitialized failure is reported with null info, and a null
            // auth gets code 1 with no report.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "queryTransferAccount() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportQueryTransfer(null, error)
                return
            }
            GamebaseCore.getInstance().auth?.let { auth ->
                auth.requestTransferAccountInfo { transferAccountInfo, exception ->
                    onTransferQueried(callback, transferAccountInfo, exception)
                }
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun getAuthProviderUserID(providerName: String?): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "getAuthProviderUserID() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            // Unlike getAuthProviderProfile, only null is rejected here. An empty name still goes
            // to getProviderUserId.
            if (providerName == null) return null
            // Lowercased with the default locale; an empty name stays empty and is still looked
            // up.
            return GamebaseCore.getInstance().auth?.getProviderUserId(providerName.lowercase(Locale.getDefault()))
        }

        /**
         * Unlike login, this path uses the launching status GamebaseCore already holds instead of
         * requesting a new one, and it reports only when reportEnabled is true.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        fun loginForLastLoggedInProvider(activity: Activity?, params: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
            if (activity == null) {
                Logger.w(TAG, "loginForLastLoggedInProvider() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "loginForLastLoggedInProvider() : activity is null")
                callback?.onCallback(null, error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            // reportEnabled is decided once, before any work, and carried into the result helper.
            // It needs both an internalReport and a stored last provider that is neither null nor
            // empty; with no stored provider, no outcome of this call is reported.
            val reportEnabled = GamebaseCore.getInstance().internalReport != null
                    && !TextUtil.isEmptyOrNull(Gamebase.getLastLoggedInProvider())
            // The provider is read again here for the report payload. It is also the value
            // buildLoginParams puts under provider_name.
            val providerName = Gamebase.getLastLoggedInProvider()
            val authParams = buildLoginParams()

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "loginForLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                if (reportEnabled) {
                    GamebaseCore.getInstance().internalReport?.reportLastProviderLogin(providerName, authParams, error)
                }
                return
            }
            // A null cached status skips the check, so the login goes ahead. Only a present status
            // whose code isHttpSuccess rejects stops the call with error 3701.
            val launchingStatus = GamebaseCore.getInstance().launchingStatus
            if (launchingStatus != null && !GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val launchError = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(null, launchError)
                if (reportEnabled) {
                    GamebaseCore.getInstance().internalReport?.reportLastProviderLogin(providerName, authParams, launchError)
                }
                return
            }
            // The caller's params go to auth, but they are never merged into authParams, so the
            // report shows only the stored values.
            GamebaseCore.getInstance().auth?.loginToLastLoggedInProvider(activity, params) { authToken, exception ->
                onLastProviderLoginResult(callback, reportEnabled, providerName, authParams, authToken, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun requestTemporaryWithdrawal(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?) {
            // Needs no activity. The uninitialized failure and the auth outcome are both reported
            // through reportRequestWithdrawal, which gets only the error and not the withdrawal
            // info.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "requestTemporaryWithdrawal() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportRequestWithdrawal(error)
                return
            }
            GamebaseCore.getInstance().auth?.requestTemporaryWithdrawal { withdrawalInfo, exception ->
                onTemporaryWithdrawalReceived(callback, withdrawalInfo, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * Gives null when not initialized or when auth is null; otherwise it returns auth's ban
         * info unchanged. Nothing is reported.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        fun getBanInfo(): BanInfo? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "getBanInfo() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.banInfo
        }

        /**
         * Reads the provider from auth, while buildLoginParams and loginForLastLoggedInProvider
         * read it through Gamebase.getLastLoggedInProvider().
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        fun getLastLoggedInProvider(): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "getLastLoggedInProvider() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.lastLoggedInProvider
        }

        /**
         * Gives null when not initialized or when auth is null; otherwise it returns auth's
         * userId. No callback or report is used.
         */
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.NotLoggedInError
        fun getUserID(): String? {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "getUserID() : Gamebase is not initialized. Please initialize Gamebase first.")
                return null
            }
            return GamebaseCore.getInstance().auth?.userId
        }

        /**
         * Ends every logout that reaches auth. A successful logout passes a null exception both to
         * the callback and to reportLogout, so the report records success too.
         */
        private fun onLogoutFinished(callback: GamebaseCallback?, report: GamebaseInternalReport?, credentialInfo: Map<String, Any>?, exception: GamebaseException?) {
            callback?.onCallback(exception)
            report?.reportLogout(exception, toNonNullKeyMap(credentialInfo))
        }

        /**
         * The callback is told first and the report follows with the same exception, which is null
         * on success.
         */
        private fun onCancelWithdrawalFinished(callback: GamebaseCallback?, exception: GamebaseException?) {
            callback?.onCallback(exception)
            GamebaseCore.getInstance().internalReport?.reportCancelWithdrawal(exception)
        }

        /**
         * Same order as the other finishers. This report call is the only withdraw report made
         * after auth replies.
         */
        private fun onWithdrawFinished(callback: GamebaseCallback?, exception: GamebaseException?) {
            callback?.onCallback(exception)
            GamebaseCore.getInstance().internalReport?.reportWithdraw(exception)
        }

        /**
         * Only forwards the result; reporting for credential logins happens in the lambdas that
         * wrap internalLogin's callback.
         */
        private fun onAuthTokenReceived(callback: GamebaseDataCallback<AuthToken>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
        }

        /**
         * The report receives only the exception; the withdrawal info goes to the callback alone.
         */
        private fun onTemporaryWithdrawalReceived(callback: GamebaseDataCallback<TemporaryWithdrawalInfo>?, withdrawalInfo: TemporaryWithdrawalInfo?, exception: GamebaseException?) {
            callback?.onCallback(withdrawalInfo, exception)
            GamebaseCore.getInstance().internalReport?.reportRequestWithdrawal(exception)
        }

        /**
         * Forwards auth's info and exception to the caller unchanged, then reports both.
         */
        private fun onTransferInfoReceived(callback: GamebaseDataCallback<TransferAccountInfo>?, transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
            callback?.onCallback(transferAccountInfo, exception)
            GamebaseCore.getInstance().internalReport?.reportIssueTransfer(transferAccountInfo, exception)
        }

        /**
         * The renew config captured by renewTransferAccount is reported next to the renewed info,
         * so a report pairs the request with its result.
         */
        private fun onTransferRenewed(callback: GamebaseDataCallback<TransferAccountInfo>?, renewConfig: TransferAccountRenewConfiguration?, transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
            callback?.onCallback(transferAccountInfo, exception)
            GamebaseCore.getInstance().internalReport?.reportRenewTransfer(renewConfig, transferAccountInfo, exception)
        }

        /**
         * This runs after auth has replied to loginWithProvider. The rebuilt map holds only stored
         * values and none of the caller's params, unlike the authParams used by the earlier
         * failure reports.
         */
        private fun onProviderLoginResult(callback: GamebaseDataCallback<AuthToken>?, providerName: String?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            // Login parameters are rebuilt after the login attempt
            val loginParams: Map<String, Any> = buildLoginParams()
            GamebaseCore.getInstance().internalReport?.reportLoginProvider(providerName, loginParams, exception)
        }

        /**
         * paramMap is the merged report payload and params is the caller's original map. Only
         * params goes to auth.
         */
        private fun onLoginLaunched(callback: GamebaseDataCallback<AuthToken>?, providerName: String, paramMap: Map<String, Any>, activity: Activity, params: Map<String, Any>?, launchingStatus: LaunchingStatus?, launchingException: GamebaseException?) {
            // An exception or a missing status ends the call here. The callback gets the launching
            // exception as it came, and the same value is reported.
            if (launchingException != null || launchingStatus == null) {
                callback?.onCallback(null, launchingException)
                GamebaseCore.getInstance().internalReport?.reportLoginProvider(providerName, paramMap, launchingException)
                return
            }
            // A status that arrived but whose code isHttpSuccess rejects becomes a "Launching"
            // error 3701. The status code and message are kept in the inner GamebaseException. The
            // same pattern appears in every on...Launched handler below.
            if (!GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val error = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportLoginProvider(providerName, paramMap, error)
                return
            }
            // The name is lowercased only for auth; the report in onProviderLoginResult keeps the
            // caller's original spelling.
            val lowerProviderName = providerName.lowercase(Locale.getDefault())
            GamebaseCore.getInstance().auth?.loginWithProvider(activity, lowerProviderName, params) { authToken, exception ->
                onProviderLoginResult(callback, providerName, authToken, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * credentialInfo is always non-null on this path, so the emptyMap() fallback is not
         * reached here.
         */
        private fun onCredentialKeyMappingResult(callback: GamebaseDataCallback<AuthToken>?, forcingMappingKey: String?, credentialInfo: Map<String, Any>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportForcingMappingCredential(forcingMappingKey, toNonNullKeyMap(credentialInfo) ?: emptyMap(), exception)
        }

        /**
         * Three outcomes are possible: a launching error, which is reported; a rejected status
         * code, which is reported; or a hand-off to auth, where a null auth answers code 1 without
         * a report.
         */
        private fun onCredentialKeyMappingLaunched(callback: GamebaseDataCallback<AuthToken>?, forcingMappingKey: String, credentialInfo: Map<String, Any>, activity: Activity, launchingStatus: LaunchingStatus?, launchingException: GamebaseException?) {
            if (launchingException != null || launchingStatus == null) {
                callback?.onCallback(null, launchingException)
                GamebaseCore.getInstance().internalReport?.reportForcingMappingCredential(forcingMappingKey, toNonNullKeyMap(credentialInfo) ?: emptyMap(), launchingException)
                return
            }
            if (!GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val error = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportForcingMappingCredential(forcingMappingKey, toNonNullKeyMap(credentialInfo) ?: emptyMap(), error)
                return
            }
            // The credential map is wrapped only after the launching check passes, so no
            // IdpLoginCredential is built for a call that fails early.
            val providerCredential = IdpLoginCredential(credentialInfo)
            GamebaseCore.getInstance().auth?.addMappingForciblyWithCredentialKey(activity, providerCredential, forcingMappingKey) { authToken, exception ->
                onCredentialKeyMappingResult(callback, forcingMappingKey, credentialInfo, authToken, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * Reports the account ID next to the token; the password is not in scope here.
         */
        private fun onTransferIdPResult(callback: GamebaseDataCallback<AuthToken>?, accountId: String?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportTransferAccount(accountId, authToken, exception)
        }

        /**
         * Forwards auth's result, then reports it, as the other transfer helpers do.
         */
        private fun onTransferQueried(callback: GamebaseDataCallback<TransferAccountInfo>?, transferAccountInfo: TransferAccountInfo?, exception: GamebaseException?) {
            callback?.onCallback(transferAccountInfo, exception)
            GamebaseCore.getInstance().internalReport?.reportQueryTransfer(transferAccountInfo, exception)
        }

        /**
         * Used for every outcome of loginWithCredentialInfo, including errors raised before auth
         * was reached, so reportLogin sees failures that internalLogin itself never reports.
         */
        private fun onCredentialLoginResult(callback: GamebaseDataCallback<AuthToken>?, credentialInfo: Map<String, Any>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportLogin(toNonNullKeyMap(credentialInfo), exception)
        }

        /**
         * reportEnabled was fixed when the call started, so a last provider stored by this very
         * login does not turn reporting on.
         */
        private fun onLastProviderLoginResult(callback: GamebaseDataCallback<AuthToken>?, reportEnabled: Boolean, providerName: String?, paramMap: Map<String, Any>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            if (reportEnabled) {
                GamebaseCore.getInstance().internalReport?.reportLastProviderLogin(providerName, paramMap, exception)
            }
        }

        /**
         * Used for every changeLogin outcome that passes the ticket check. The report gets the
         * credential map built from the ticket together with the ticket itself.
         */
        private fun onTicketMappingResult(callback: GamebaseDataCallback<AuthToken>?, credentialInfo: Map<String, Any>?, forcingMappingTicket: ForcingMappingTicket?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportChangeLogin(credentialInfo, forcingMappingTicket, exception)
        }

        /**
         * Ends an addMappingForciblyWithTicket call that reached auth, and reports the same ticket
         * used for the earlier failure reports.
         */
        private fun onForcingTicketMappingResult(callback: GamebaseDataCallback<AuthToken>?, forcingMappingTicket: ForcingMappingTicket?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportMappingForcingTicket(forcingMappingTicket, exception)
        }

        /**
         * Same three-way pattern as the other launch handlers. Every branch except a null auth
         * reports through reportMappingForcingTicket.
         */
        private fun onTicketMappingLaunched(callback: GamebaseDataCallback<AuthToken>?, forcingMappingTicket: ForcingMappingTicket, activity: Activity, launchingStatus: LaunchingStatus?, launchingException: GamebaseException?) {
            if (launchingException != null || launchingStatus == null) {
                callback?.onCallback(null, launchingException)
                GamebaseCore.getInstance().internalReport?.reportMappingForcingTicket(forcingMappingTicket, launchingException)
                return
            }
            if (!GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val error = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMappingForcingTicket(forcingMappingTicket, error)
                return
            }
            GamebaseCore.getInstance().auth?.addMappingForcibly(activity, forcingMappingTicket) { authToken, exception ->
                onForcingTicketMappingResult(callback, forcingMappingTicket, authToken, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * No branch here reports anything. The launching error, the 3701 error or code 1 for a
         * null auth go straight to the caller's callback.
         */
        private fun onRemoveMappingLaunched(callback: GamebaseCallback?, activity: Activity, providerName: String?, launchingStatus: LaunchingStatus?, launchingException: GamebaseException?) {
            if (launchingException != null || launchingStatus == null) {
                callback?.onCallback(launchingException)
                return
            }
            if (!GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val error = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(error)
                return
            }
            // The caller's callback is handed to auth as is, so the final removeMapping result
            // never passes through a helper in this wrapper.
            GamebaseCore.getInstance().auth?.removeMapping(activity, providerName, callback) ?: callback?.onCallback(GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * credentialInfo may be null here, and it stays null both for auth and for the reports.
         */
        private fun onProviderKeyMappingLaunched(callback: GamebaseDataCallback<AuthToken>?, forcingMappingKey: String, providerName: String, credentialInfo: Map<String, Any>?, activity: Activity, launchingStatus: LaunchingStatus?, launchingException: GamebaseException?) {
            if (launchingException != null || launchingStatus == null) {
                callback?.onCallback(null, launchingException)
                GamebaseCore.getInstance().internalReport?.reportMappingForcingKey(forcingMappingKey, providerName, toNonNullKeyMap(credentialInfo), launchingException)
                return
            }
            if (!GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val error = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMappingForcingKey(forcingMappingKey, providerName, toNonNullKeyMap(credentialInfo), error)
                return
            }
            // Argument order differs between the two calls: auth receives providerName before
            // forcingMappingKey, while the report methods take forcingMappingKey first.
            GamebaseCore.getInstance().auth?.addMappingForciblyWithLogin(activity, providerName, forcingMappingKey, credentialInfo) { authToken, exception ->
                onProviderKeyMappingResult(callback, forcingMappingKey, providerName, credentialInfo, authToken, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * Reports the filtered credentials, which are null when the caller sent none.
         */
        private fun onProviderKeyMappingResult(callback: GamebaseDataCallback<AuthToken>?, forcingMappingKey: String?, providerName: String?, credentialInfo: Map<String, Any>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportMappingForcingKey(forcingMappingKey, providerName, toNonNullKeyMap(credentialInfo), exception)
        }

        /**
         * All failure branches report through reportMappingForIdp with the filtered, possibly null
         * credentials, except the null-auth branch, which only answers code 1.
         */
        private fun onMappingLaunched(callback: GamebaseDataCallback<AuthToken>?, providerName: String, credentialInfo: Map<String, Any>?, activity: Activity, launchingStatus: LaunchingStatus?, launchingException: GamebaseException?) {
            if (launchingException != null || launchingStatus == null) {
                callback?.onCallback(null, launchingException)
                GamebaseCore.getInstance().internalReport?.reportMappingForIdp(providerName, toNonNullKeyMap(credentialInfo), launchingException)
                return
            }
            if (!GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val error = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMappingForIdp(providerName, toNonNullKeyMap(credentialInfo), error)
                return
            }
            // providerName is passed with the caller's original case; credentialInfo may be null.
            GamebaseCore.getInstance().auth?.addMappingWithProvider(activity, providerName, credentialInfo) { authToken, exception ->
                onAddMappingByProviderResult(callback, providerName, credentialInfo, authToken, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * Ends an addMapping call that reached auth, and reports the same provider and credentials
         * used for the earlier failure reports.
         */
        private fun onAddMappingByProviderResult(callback: GamebaseDataCallback<AuthToken>?, providerName: String?, credentialInfo: Map<String, Any>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportMappingForIdp(providerName, toNonNullKeyMap(credentialInfo), exception)
        }

        /**
         * credentialInfo is non-null here, so the reports in this handler always carry a map.
         */
        private fun onCredentialMappingLaunched(callback: GamebaseDataCallback<AuthToken>?, credentialInfo: Map<String, Any>, activity: Activity, launchingStatus: LaunchingStatus?, launchingException: GamebaseException?) {
            if (launchingException != null || launchingStatus == null) {
                callback?.onCallback(null, launchingException)
                GamebaseCore.getInstance().internalReport?.reportMapping(toNonNullKeyMap(credentialInfo), launchingException)
                return
            }
            if (!GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val error = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(null, error)
                GamebaseCore.getInstance().internalReport?.reportMapping(toNonNullKeyMap(credentialInfo), error)
                return
            }
            // The credential wrapper is built from the caller's raw map, not from the filtered
            // copy used for reports.
            val providerCredential = IdpLoginCredential(credentialInfo)
            GamebaseCore.getInstance().auth?.addMapping(activity, providerCredential) { authToken, exception ->
                onMappingCredentialResult(callback, credentialInfo, authToken, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * Ends addMappingByCredential, and reports the filtered credentials with auth's exception,
         * which is null on success.
         */
        private fun onMappingCredentialResult(callback: GamebaseDataCallback<AuthToken>?, credentialInfo: Map<String, Any>?, authToken: AuthToken?, exception: GamebaseException?) {
            callback?.onCallback(authToken, exception)
            GamebaseCore.getInstance().internalReport?.reportMapping(toNonNullKeyMap(credentialInfo), exception)
        }

        /**
         * Reports nothing itself. Its callback is the wrapping lambda of changeLogin or
         * loginWithCredentialInfo, so those callers report each outcome.
         */
        private fun onCredentialLoginLaunched(callback: GamebaseDataCallback<AuthToken>?, activity: Activity, providerCredential: IdpLoginCredential, launchingStatus: LaunchingStatus?, launchingException: GamebaseException?) {
            if (launchingException != null || launchingStatus == null) {
                callback?.onCallback(null, launchingException)
                return
            }
            if (!GamebaseCore.isHttpSuccess(launchingStatus.code)) {
                val error = GamebaseError.newError(
                    "Launching", 3701,
                    GamebaseException("Launching", launchingStatus.code, launchingStatus.message)
                )
                callback?.onCallback(null, error)
                return
            }
            // The credential was built in internalLogin before the launching request, so the same
            // IdpLoginCredential object is used here.
            GamebaseCore.getInstance().auth?.login(activity, providerCredential) { authToken, exception ->
                onAuthTokenReceived(callback, authToken, exception)
            } ?: callback?.onCallback(null, GamebaseError.newError(DOMAIN, 1))
        }

        /**
         * Shared by changeLogin and loginWithCredentialInfo. It checks only the activity and
         * initialization, reports nothing, and sends every outcome to the given callback.
         */
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        private fun internalLogin(activity: Activity?, credentialInfo: Map<String, Any>?, callback: GamebaseDataCallback<AuthToken>?) {
            if (activity == null) {
                Logger.w(TAG, "internalLogin() : activity is null")
                val error = GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "internalLogin() : activity is null")
                callback?.onCallback(null, error)
                return
            }
            GamebaseCore.getInstance().cacheActivity(activity)
            // The credential is built before the initialization check and even when credentialInfo
            // is null, so IdpLoginCredential has to accept a null map.
            val providerCredential = IdpLoginCredential(credentialInfo)
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "internalLogin() : Gamebase is not initialized. Please initialize Gamebase first.")
                val error = GamebaseError.newError(DOMAIN, 1)
                callback?.onCallback(null, error)
                return
            }
            // Capturing providerCredential in the lambda keeps the wrapped credential available
            // until the launching status arrives.
            GamebaseCore.getInstance().requestLaunchingStatus { launchingStatus, launchingException ->
                onCredentialLoginLaunched(callback, activity, providerCredential, launchingStatus, launchingException)
            }
        }
    }
}
