/*
 * Wraps the Facebook Android SDK as an AuthProvider. initialize resolves the app id and client
 * token from console settings or the manifest, starts the SDK, and registers a CallbackManager
 * listener. login stores the caller's callback, then either starts the SDK login or refreshes an
 * existing token, and the Activity result comes back through onActivityResult into the
 * CallbackManager. A successful login fetches the Graph profile before reporting credential and
 * profile. Every success, cancel and error report clears loginCallback, so each login reports
 * once. initialize has to complete before login, because onActivityResult needs callbackManager
 * and getProviderName needs providerName.
 */
package com.pridalio.android.gamebase.auth.facebook

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginBehavior
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.pridalio.android.gamebase.report
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.getManifestValue
import com.pridalio.android.gamebase.auth.facebook.profile.FacebookProfile
import com.pridalio.android.gamebase.exceptions.ExceptionFactory
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import org.json.JSONException
import org.json.JSONObject

class AuthFacebook : AuthProvider {
    companion object {
        private const val TAG = "AuthFacebook"
        private const val ADAPTER_VERSION = "2.66.3"
    }

    // Field
    private lateinit var providerName: String
    /**
     * Set from console info in initialize, then replaced on each login from that call's
     * configuration.
     */
    private var permissions: List<String>? = null
    /**
     * Assigned on every initialize path: a null-parameter error, the SDK setup result, or null
     * once the SDK starts; getInitException exposes it.
     */
    private var initException: GamebaseException? = null
    /**
     * Created only at the end of a successful initialize; until then onActivityResult forwards
     * nothing.
     */
    private var callbackManager: CallbackManager? = null
    /**
     * The pending caller for the current login; onActivityResult ignores results while it is null,
     * and each handler clears it after reporting.
     */
    private var loginCallback: AuthProvider.LoginCallback? = null
    /**
     * Built only after the profile request succeeds, holding the provider name and the access
     * token; logout clears it.
     */
    private var credentials: IdpLoginCredential? = null
    private var profile: FacebookProfile? = null

    // Request profile
    private fun requestProfile(token: AccessToken?, callback: (response: GraphResponse?, exception: FacebookException?) -> Unit) {
        // Sends an asynchronous Graph /me request for the listed fields; the callback receives the
        // response and its error's exception, so a null exception means the request had no error.
        Logger.d(TAG, "Request profile.")
        val graphRequest = GraphRequest.newMeRequest(token) { _: JSONObject?, response: GraphResponse? ->
            Logger.v(TAG, "Request profile completed($response)")
            callback(response, response?.error?.exception)
        }
        val parameters = Bundle()
        parameters.putString("fields", "id, name, email, gender, birthday")
        graphRequest.parameters = parameters
        graphRequest.executeAsync()
    }

    // Stores the credential and profile after a successful Facebook login
    private fun onLoginSuccess(loginToken: AccessToken?) {
        // Success is reported only after the profile request returns; a failed profile request is
        // turned into a login error, so the caller never gets success without a Graph response.
        Logger.d(TAG, "Facebook login success.")
        val token = loginToken?.token
        val userId = loginToken?.userId

        // Logs a mask instead of the token text, or null when there is no token.
        Logger.v(TAG, "Facebook token: ${token?.let { "****" }}")
        Logger.v(TAG, "Facebook userId: $userId")

        // Profile
        requestProfile(loginToken) { response: GraphResponse?, exception: FacebookException? ->
            if (exception == null) {
                Logger.d(TAG, "Request profile successful")
                val jsonObject = response?.jsonObject
                credentials = IdpLoginCredential(providerName, token, null)
                try {
                    // If FacebookProfile throws JSONException, the trace is printed and the
                    // success report below still runs with whatever profile holds.
                    jsonObject?.let { profile = FacebookProfile(it) }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                // Clearing loginCallback after reporting turns any later success, cancel or error
                // for the same login into a no-op.
                loginCallback?.let {
                    it.onSuccess(credentials, profile)
                    loginCallback = null
                }
            } else {
                Logger.d(TAG, "Request profile error: $exception")
                onLoginError(exception)
            }
        }
    }

    // Succ: Facebook sign out
    // Return: void
    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        // Signs out of the SDK and drops the cached credential and profile before notifying;
        // getAccessToken and getUserId read the SDK's current token, not these fields.
        LoginManager.getInstance().logOut()
        credentials = null
        profile = null
        callback?.onLogout()
    }

    /**
     * Performs the same sign-out as logout but reports through the listener.
     */
    override fun logoutWithListener(activity: Activity, listener: AuthProvider.LogoutListener?) {
        LoginManager.getInstance().logOut()
        credentials = null
        profile = null
        listener?.onComplete()
    }

    // Succ: Facebook login activity
    // Return: void
    override fun login(activity: Activity, authProviderConfiguration: IdpLoginConfiguration, callback: AuthProvider.LoginCallback?) {
        Logger.d(TAG, "Facebook login.")
        Logger.d(TAG, "additionalInfo:$authProviderConfiguration")
        // Replaces the console permissions from initialize with this call's additionalInfo
        // permissions, or with the defaults when it has none.
        permissions = parsePermissions(authProviderConfiguration.additionalInfo)
        // Stored before login starts, because both the SDK callback and the token refresh path
        // report through it.
        loginCallback = callback
        loginWithPermissions(activity, permissions!!)
    }

    /**
     * Uses facebook_permission when its value is a List and keeps only the String elements, so
     * ["email", 5] yields ["email"] and an empty list stays empty. A null map, a missing key or a
     * non-list value gives public_profile and email.
     */
    private fun parsePermissions(additionalInfo: Map<String, Any>?): List<String> {
        val defaultPermissions = listOf("public_profile", "email")
        additionalInfo?.let {
            if (additionalInfo.get("facebook_permission") is List<*>) {
                return (additionalInfo["facebook_permission"] as List<*>).filterIsInstance<String>()
            }
        }
        return defaultPermissions
    }

    private fun loginWithPermissions(activity: Activity, permissions: List<String>) {
        // With no current token, the SDK login UI starts; with a token, it is refreshed first, and
        // only a failed refresh falls back to the login UI.
        val accessToken = AccessToken.getCurrentAccessToken()
        if (accessToken == null) {
            LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
        } else {
            AccessToken.refreshCurrentAccessTokenAsync(object : AccessToken.AccessTokenRefreshCallback {
                override fun OnTokenRefreshFailed(e: FacebookException?) {
                    Logger.d(TAG, "OnTokenRefreshFailed: ${e?.message}")
                    LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
                }

                // A refreshed token skips the login UI and goes straight to the profile request.
                override fun OnTokenRefreshed(token: AccessToken?) {
                    Logger.d(TAG, "OnTokenRefreshed($token)")
                    onLoginSuccess(token)
                }
            })
        }
    }

    // Succ: Result acquire to be passed from activity
    // Fail: There is no login callback.
    // Return: void
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode, (${data.toString()}))")
        // Results that arrive while no login is pending are dropped before they reach the
        // CallbackManager.
        if (loginCallback == null) {
            Logger.v(TAG, "login callback is null. do not proceed further sign-in process.")
            return
        }
        // callbackManager is null if initialize never completed, and then nothing is forwarded.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    // Succ: Information whether initialization of Facebook adapter is successful
    // Fail: Exception if initialized with a null parameter
    // Result: void
    override fun initialize(context: Context?, authProviderConfiguration: IdpLoginConfiguration?) {
        Logger.d(TAG, "initialize()")
        // Each early return leaves initException set. providerName is lateinit, so
        // getProviderName needs initialize to get past these checks.
        if (context == null) {
            initException = ExceptionFactory.newNullParameterException("applicationContext")
            return
        }
        if (authProviderConfiguration == null) {
            initException = ExceptionFactory.newNullParameterException("authProviderConfiguration")
            return
        }
        val sdkVersion = FacebookSdk.getSdkVersion()
        Logger.d(TAG, "Auth Facebook Adapter Version: $adapterVersion")
        Logger.d(TAG, "Facebook SDK Version: $sdkVersion")

        providerName = authProviderConfiguration.providerName
        // Cleared and then refilled from consoleAdditionalInfo, the same map initializeFacebookSdk
        // reads.
        permissions = null

        val debugEnabled = authProviderConfiguration.isDebugEnabled
        FacebookSdk.setIsDebugEnabled(debugEnabled)

        val additionalInfo = authProviderConfiguration.consoleAdditionalInfo
        permissions = parsePermissions(additionalInfo)

        Logger.i(TAG, "providerName: $providerName")
        Logger.i(TAG, "permission: $permissions")

        // A failed SDK setup returns before login behavior and the CallbackManager are set, so
        // neither is touched.
        initException = initializeFacebookSdk(context, authProviderConfiguration)
        if (initException != null) {
            return
        }

        // enforce_app2web may be a Boolean or a String; only true, or the string "true" in any
        // case, forces WEB_ONLY, and any other value leaves the login behavior unchanged.
        if (additionalInfo.containsKey("enforce_app2web")) {
            try {
                // The cast throws for any non-Boolean value, including null, and control moves to
                // the String attempt.
                val enforceWebOnly = additionalInfo["enforce_app2web"] as Boolean
                Logger.d(TAG, "enforce_app2web : $enforceWebOnly")
                if (enforceWebOnly) {
                    LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_ONLY
                }
            } catch (e: Exception) {
                try {
                    // A value of neither type throws here and is ignored by the empty catch; a
                    // null String compares as not equal to "true".
                    val enforceWebOnly = additionalInfo["enforce_app2web"] as String?
                    Logger.d(TAG, "enforce_app2web : $enforceWebOnly")
                    if (enforceWebOnly.equals("true", ignoreCase = true)) {
                        LoginManager.getInstance().loginBehavior = LoginBehavior.WEB_ONLY
                    }
                } catch (e: Exception) {

                }
            }

        }


        // Created last and registered with the LoginManager so that forwarded activity results
        // reach onLoginSuccess, onLoginCancel or onLoginError.
        callbackManager = CallbackManager.Factory.create()
        registerLoginCallback(callbackManager!!)
    }

    private fun initializeFacebookSdk(context: Context, authProviderConfiguration: IdpLoginConfiguration): GamebaseException? {
        // Returns null when the SDK starts, otherwise the error that initialize stores as
        // initException.
        val additionalInfo = authProviderConfiguration.consoleAdditionalInfo
        // The configured clientId is used unless it is null or empty, and then the manifest's
        // com.facebook.sdk.ApplicationId meta-data; for example, clientId "" with manifest "123"
        // yields "123".
        val clientId = pickNonEmpty(
            authProviderConfiguration.clientId,
            getManifestValue<String?>(context, "com.facebook.sdk.ApplicationId", null, false).first
        )
        // The console facebook_client_token takes precedence over the manifest ClientToken in the
        // same way.
        val clientToken = getClientToken(
            additionalInfo,
            getManifestValue<String?>(context, "com.facebook.sdk.ClientToken", null, false).first
        )

        return try {
            // With no id from either source, the call returns error 3999, reports it, and never
            // starts the SDK.
            if (clientId == null) {
                GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3999).also {
                    report("AuthFacebook.initializeFacebookSdk", "clientId == null", it)
                }
            } else {
                Logger.v(TAG, "Facebook clientId: $clientId")
                FacebookSdk.setApplicationId(clientId)

                // A missing token is simply not set, and SDK initialization still goes ahead.
                if (clientToken.isNullOrEmpty().not()) {
                    Logger.v(TAG, "Facebook clientToken: $clientToken")
                    FacebookSdk.setClientToken(clientToken)
                }

                // Runs after the id and token are set, so the SDK starts with them.
                FacebookSdk.sdkInitialize(context)
                null
            }
        } catch (exception: Exception) {
            // Any Exception from the setup calls is wrapped with code -1 and returned rather than
            // thrown.
            GamebaseException(
                "com.facebook.FacebookSdk",
                -1,
                "Exception from FacebookSdk.sdkInitialize",
                exception
            )
        } catch (error: Error) {
            // Error subclasses are caught and wrapped the same way, so a failure inside this try
            // returns as a value.
            GamebaseException(
                "com.facebook.FacebookSdk",
                -1,
                "Exception from FacebookSdk.sdkInitialize",
                error
            )
        }
    }

    // Returns the value unless it is null or empty, otherwise the fallback
    fun pickNonEmpty(value: String?, defaultValue: String?): String? =
        if (value.isNullOrEmpty()) defaultValue else value

    // Client token from the console settings, otherwise the fallback
    fun getClientToken(consoleAdditionalInfo: Map<String, Any>, defaultValue: String?): String? {
        // A key that is present with a null value is treated like a missing one.
        val clientToken = if (consoleAdditionalInfo.containsKey("facebook_client_token")) {
            consoleAdditionalInfo["facebook_client_token"] as String?
        } else {
            null
        }
        // Falls back to defaultValue for a null or empty console value; for example, "" with
        // default "abc" returns "abc".
        return if (!clientToken.isNullOrEmpty()) clientToken else defaultValue
    }

    // Succ: Callback returning access token
    // Return: void
    private fun registerLoginCallback(callbackManager: CallbackManager) {
        // Routes the SDK's outcome for logins on this CallbackManager to the matching handler;
        // success first goes through the profile request.
        LoginManager.getInstance().registerCallback(callbackManager, object : FacebookCallback<LoginResult> {
            override fun onSuccess(result: LoginResult) {
                onLoginSuccess(result.accessToken)
            }

            override fun onCancel() {
                onLoginCancel()
            }

            override fun onError(error: FacebookException) {
                onLoginError(error)
            }
        })
    }

    // Return for cancelling login
    // Return: void
    private fun onLoginCancel() {
        Logger.d(TAG, "Facebook login canceled.")
        // Cancel reports with a null argument and clears the pending callback.
        loginCallback?.let {
            it.onCancel(null)
            loginCallback = null
        }
    }

    private fun onLoginError(error: FacebookException?) {
        Logger.e(TAG, "Facebook login error.", error)
        loginCallback?.let {
            // Wraps the SDK failure, which may be null, as error 3009; profile request failures
            // also end up here.
            val exception = GamebaseError.newError("com.pridalio.android.gamebase.auth.facebook.AuthFacebook", 3009, error)
            it.onError(exception)
            loginCallback = null
        }
    }

    override fun getInitException(): GamebaseException? = initException

    /**
     * Reads the SDK's current token rather than the stored credential, so after a refresh or
     * logout it can differ from the credential reported at login.
     */
    override fun getAccessToken(): String? = AccessToken.getCurrentAccessToken()?.token

    override fun getUserId(): String? = AccessToken.getCurrentAccessToken()?.userId

    override fun getAuthProfile(): AuthProviderProfile? = profile

    /**
     * Reports the provider as available whether or not initialize succeeded.
     */
    override fun isAvailable(): Boolean = true

    override fun getProviderName(): String = providerName

    override fun getAdapterVersion(): String = ADAPTER_VERSION

}
