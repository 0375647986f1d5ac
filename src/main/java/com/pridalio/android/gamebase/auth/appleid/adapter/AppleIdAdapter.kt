/*
 * Configures the shared member web-view login flow for Apple ID. It supplies parameter maps that
 * tag the login request and its result with the same sub code, and names AppleIdWebLoginActivity
 * as the screen to launch. It also adds a serviceId requirement on top of the base initialization.
 * The base initialize must run first, because the extra check only runs when the base left
 * initializeException null.
 */
package com.pridalio.android.gamebase.auth.appleid.adapter

import android.content.Context
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.exceptions.ExceptionFactory
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.auth.MemberWebViewLoginBase

class AppleIdAdapter : MemberWebViewLoginBase() {

    override fun getLoginParams(): Map<String, String> {
        return mapOf("socialNetworkingServiceSubCode" to "sign_in_with_apple_js")
    }

    override fun getResultParams(): Map<String, String> {
        return mapOf("sub_code" to "sign_in_with_apple_js")
    }

    override fun getActivityClass(): Class<AppleIdWebLoginActivity> {
        return AppleIdWebLoginActivity::class.java
    }

    override fun initialize(applicationContext: Context, authProviderConfiguration: IdpLoginConfiguration) {
        super.initialize(applicationContext, authProviderConfiguration)

        Logger.d("AuthAppleId", "Auth AppleId Adapter Version: $adapterVersion")

        // Keeps the first failure: the serviceId check runs only after base initialization
        // succeeded, so an earlier error is never overwritten.
        if (initializeException == null) {
            initializeException = ExceptionFactory.checkRequiredValue(
                authProviderConfiguration.launchingInfo,
                "launching.app.idP.${idpCode}.serviceId"
            )
        }
    }

    override fun getAdapterVersion(): String {
        return AdapterVersion.VERSION
    }

}
