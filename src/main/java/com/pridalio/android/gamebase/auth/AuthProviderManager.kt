/*
 * Maps lowercase IdP codes to adapters and their login configurations. initialize rebuilds both
 * maps from the launching IdP settings, and resolveCredential runs an adapter's login and reports
 * either the credential or an error. Logout, activity results and token lookups are forwarded to
 * the adapter by name. Configurations copy the launching info held when initialize runs, so
 * onLaunchingInfoUpdate must come first for adapters that read it.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * Holds one adapter per IdP that launching lists (launching.app.idP). "guest" is built in; any
 * other IdP's adapter comes from com.pridalio.android.gamebase.auth.<idp>.AuthProviderFactory.create(),
 * when that module is in the app.
 */
class AuthProviderManager {
    /**
     * Keys are lowercase codes; for example, a settings key "GUEST" is stored as "guest".
     */
    private val providers = HashMap<String, AuthProvider>()
    private val configurations = HashMap<String, IdpLoginConfiguration>()
    /**
     * Read only by toConfiguration, so an update after initialize reaches no existing
     * configuration.
     */
    private var launchingInfo: LaunchingInfo? = null
    private var currentProviderName: String? = null

    fun initialize(
        context: Context, idpSettings: Map<String, Any?>?, forcedRemoteSettings: Map<String, Any?>?,
        isSandbox: Boolean
    ): GamebaseException? {
        // Clearing first makes a repeated initialize drop IdPs that are no longer listed.
        providers.clear()
        configurations.clear()
        for ((code, value) in idpSettings ?: emptyMap()) {
            val idpCode = code.lowercase()
            // An IdP without an adapter module is left out, so a later login to it ends in error
            // 3202.
            val provider = createProvider(idpCode) ?: continue
            // A setting value that is not a map gives a configuration with no clientId and no
            // additional values.
            val configuration = toConfiguration(idpCode, value as? Map<*, *>)
            provider.initialize(context.applicationContext, configuration)
            // The adapter is kept despite the error, and resolveCredential returns that error
            // whenever the IdP is used.
            provider.initException?.let { Logger.w(TAG, "IdP $idpCode is not available: $it") }
            providers[idpCode] = provider
            configurations[idpCode] = configuration
        }
        // Always null: adapter problems are logged and show up per IdP instead of failing the
        // whole initialize.
        return null
    }

    fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        this.launchingInfo = launchingInfo
    }

    /**
     * Lowercased like the keys, so any case of the name finds the entry. A null name finds
     * nothing.
     */
    fun getConfiguration(providerName: String?): IdpLoginConfiguration? = configurations[providerName?.lowercase()]

    /** Token login works for every IdP this app has. */
    fun supportsLastLoggedIn(providerName: String): Boolean = providers.containsKey(providerName.lowercase())

    /**
     * Signs in to the IdP and hands its credential (or the error: 3202 unknown IdP, the adapter's
     * init error, 3009/3999 from the adapter, 3001 cancelled) to the callback.
     */
    fun resolveCredential(
        activity: Activity, providerName: String, providerInfo: Map<String, Any>?,
        callback: GamebaseDataCallback<IdpLoginCredential>
    ) {
        val provider = providers[providerName.lowercase()]
        val configuration = getConfiguration(providerName)
        // initialize fills both maps together, so a missing entry in either means the IdP was
        // never registered.
        if (provider == null || configuration == null) {
            callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3202,
                "IdP info($providerName) is not exist! Check build module or Gamebase console."))
            return
        }
        provider.initException?.let {
            callback.onCallback(null, it)
            return
        }
        // login may answer synchronously, as the guest adapter does, or later through
        // onActivityResult, as the web-login adapter does.
        provider.login(activity, configuration.withAdditionalInfo(providerInfo), object : AuthProvider.LoginCallback {
            override fun onSuccess(credential: IdpLoginCredential?, profile: AuthProviderProfile?) {
                // Recorded only on success, so cancels and errors leave the previous provider name
                // in place.
                currentProviderName = providerName.lowercase()
                callback.onCallback(credential, null)
            }

            override fun onCancel(exception: GamebaseException?) {
                // A cancel becomes error 3009, built from the adapter's exception, which may be
                // null.
                callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3009, "The user canceled the login.", exception))
            }

            override fun onError(exception: GamebaseException) {
                callback.onCallback(null, exception)
            }
        })
    }

    /** The IdP of the last sign-in, or the stored last logged-in provider after a restart. */
    fun getCurrentProviderName(): String? =
        currentProviderName ?: PreferencesUtil.getString("auth_last_logged_in_provider", null)

    fun logout(activity: Activity?, providerName: String?, callback: GamebaseCallback?) {
        val provider = providers[providerName?.lowercase()]
        // An unknown or null provider counts as logged out, so the caller's flow still continues.
        if (provider == null) {
            callback?.onCallback(null)
            return
        }
        // The trailing lambda serves as the LogoutCallback, and the caller is always answered with
        // no error.
        provider.logout(activity) { callback?.onCallback(null) }
    }

    fun logoutIdp(activity: Activity, providerName: String?, callback: GamebaseCallback?) {
        val provider = providers[providerName?.lowercase()]
        if (provider == null) {
            callback?.onCallback(null)
            return
        }
        provider.logoutWithListener(activity) { callback?.onCallback(null) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Every adapter sees every result, so each one must ignore request codes that are not its
        // own, as MemberWebViewLoginBase does.
        providers.values.forEach { it.onActivityResult(requestCode, resultCode, data) }
    }

    /** The IdP's access token. */
    fun getAccessToken(providerName: String): String? = providers[providerName]?.accessToken

    /** The user's id at the IdP. */
    fun getUserId(providerName: String): String? = providers[providerName]?.userId

    fun getProfile(providerName: String): AuthProviderProfile? = providers[providerName]?.authProfile

    private fun createProvider(idpCode: String): AuthProvider? {
        if (idpCode == AuthGuest.PROVIDER_NAME) return AuthGuest()
        return try {
            // For example, code "xyz" loads
            // com.pridalio.android.gamebase.auth.xyz.AuthProviderFactory and calls its static
            // create(). A missing class or method, or a result that is not an AuthProvider, lands
            // in the catch.
            Class.forName("com.pridalio.android.gamebase.auth.$idpCode.AuthProviderFactory")
                .getMethod("create").invoke(null) as AuthProvider
        } catch (e: Exception) {
            Logger.d(TAG, "No adapter module for IdP $idpCode")
            null
        }
    }

    private fun toConfiguration(idpCode: String, settings: Map<*, *>?): IdpLoginConfiguration {
        // "additional" may arrive as a map, as a JSON string or not at all; a blank string, or any
        // other type, gives an empty map.
        @Suppress("UNCHECKED_CAST")
        val additional = when (val value = settings?.get("additional")) {
            is Map<*, *> -> value as Map<String, Any>
            is String -> if (value.isBlank()) emptyMap() else JsonUtil.toMap(value)
            else -> emptyMap()
        }
        return IdpLoginConfiguration(
            idpCode, settings?.get("clientId") as String?, additional, null,
            settings?.get("thirdIdPCode") as String?, Gamebase.isDebugMode(), launchingInfo
        )
    }

    companion object {
        private const val TAG = "AuthProviderManager"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.AuthProviderManager"

        /**
         * Returns the same stored id that the guest adapter logs in with.
         */
        @JvmStatic
        fun getGuestAccessToken(): String = AuthGuest.guestAccessToken()
    }
}
