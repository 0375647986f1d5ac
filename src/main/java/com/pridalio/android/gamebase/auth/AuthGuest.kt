/*
 * Implements the guest IdP with no UI and no network. Login answers at once with a credential
 * whose token is the installation's stored random id, and logout calls back at once. The id is
 * made on first use and reused afterwards, so the same token comes back until preferences are
 * cleared.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import java.util.UUID

/**
 * The guest IdP: the account is this installation, named by a random id kept in preferences
 * ("guest_uuid"). Login needs no UI and logout has nothing to end.
 */
internal class AuthGuest : AuthProvider {
    override fun initialize(applicationContext: Context?, configuration: IdpLoginConfiguration?) {}

    override fun login(activity: Activity?, configuration: IdpLoginConfiguration?, callback: AuthProvider.LoginCallback?) {
        // Answers synchronously inside login, with no extra credential parameters and no profile.
        callback?.onSuccess(IdpLoginCredential(PROVIDER_NAME, guestAccessToken(), null), null)
    }

    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        callback?.onLogout()
    }

    override fun logoutWithListener(activity: Activity?, listener: AuthProvider.LogoutListener?) {
        listener?.onComplete()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}

    /**
     * Always null, so AuthProviderManager never stops a guest login for an init error.
     */
    override fun getInitException(): GamebaseException? = null

    override fun getAccessToken(): String = guestAccessToken()

    override fun getUserId(): String? = null

    override fun getAuthProfile(): AuthProviderProfile? = null

    override fun isAvailable(): Boolean = true

    override fun getProviderName(): String = PROVIDER_NAME

    override fun getAdapterVersion(): String = "1"

    companion object {
        const val PROVIDER_NAME = "guest"
        private const val KEY = "guest_uuid"

        /**
         * The first call stores a new UUID; later calls, including
         * AuthProviderManager.getGuestAccessToken, read that stored value.
         */
        fun guestAccessToken(): String =
            PreferencesUtil.getString(KEY, null) ?: UUID.randomUUID().toString().also { PreferencesUtil.putString(KEY, it) }
    }
}
