/*
 * Runs a web-page sign-in for an IdP through an activity result. initialize finds the login URL in
 * the launching info. login builds the page URL and starts the subclass's activity.
 * onActivityResult then turns the returned extras into success, error or cancel on the callback
 * that login saved. Subclasses choose the activity and may add query parameters to the page and
 * entries to the credential.
 */
package com.pridalio.android.gamebase.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.auth.AuthProvider
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile
import com.pridalio.android.gamebase.exceptions.ExceptionFactory
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import com.pridalio.android.gamebase.weblogin.LoginKeys
import org.json.JSONObject

/**
 * An IdP whose sign-in is the Gamebase member web-login page (launching setting
 * launching.app.idP.<idpCode>.loginUrl) shown in getActivityClass(). The page ends by redirecting
 * to the service callback url with accessToken, authCode or errorJsonString in its query; the
 * activity returns them as its result, which arrives here through onActivityResult.
 */
abstract class MemberWebViewLoginBase : AuthProvider {
    /**
     * Non-null when the login URL is missing from the launching info; AuthProviderManager then
     * returns this error instead of calling login.
     */
    var initializeException: GamebaseException? = null
    /**
     * Reading it before initialize throws UninitializedPropertyAccessException.
     */
    lateinit var idpCode: String
        private set
    private var clientId: String? = null
    private var loginUrl: String? = null
    private var accessToken: String? = null
    /**
     * Holds the pending login. A second login before the result arrives replaces it, and the first
     * caller never hears back.
     */
    private var loginCallback: AuthProvider.LoginCallback? = null

    open fun getLoginParams(): Map<String, String> = emptyMap()

    open fun getResultParams(): Map<String, String> = emptyMap()

    abstract fun getActivityClass(): Class<out Activity>

    override fun initialize(applicationContext: Context, authProviderConfiguration: IdpLoginConfiguration) {
        idpCode = authProviderConfiguration.providerName
        clientId = authProviderConfiguration.clientId
        val path = "launching.app.idP.$idpCode.loginUrl"
        initializeException = ExceptionFactory.checkRequiredValue(authProviderConfiguration.launchingInfo, path)
        if (initializeException == null) {
            // The launching info is serialized and walked segment by segment; for example, idpCode
            // "xyz" reads launching, app, idP, xyz, then loginUrl. The walk runs only when
            // checkRequiredValue returned null.
            var node: Any? = JSONObject(JsonUtil.toJSONString(authProviderConfiguration.launchingInfo))
            path.split('.').forEach { node = (node as JSONObject).opt(it) }
            // A value that is not a string is kept as its toString.
            loginUrl = node.toString()
        }
    }

    override fun login(activity: Activity, authProviderConfiguration: IdpLoginConfiguration, callback: AuthProvider.LoginCallback?) {
        loginCallback = callback
        val callbackUrl = "$CALLBACK_SCHEME://$idpCode"
        val url = Uri.parse(loginUrl).buildUpon()
            .appendQueryParameter("idPCode", idpCode)
            .appendQueryParameter(LoginKeys.SERVICE_CALLBACK_URL, callbackUrl)
        // clientId is added only when the settings have one, and subclass parameters come last.
        clientId?.let { url.appendQueryParameter("clientId", it) }
        getLoginParams().forEach { (k, v) -> url.appendQueryParameter(k, v) }
        val intent = Intent(activity, getActivityClass())
            .putExtra(LoginKeys.URL, url.build().toString())
            .putExtra(LoginKeys.SERVICE_CALLBACK_URL, callbackUrl)
        // The result arrives only if the host activity passes onActivityResult on to
        // AuthProviderManager.
        activity.startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        // With no pending login the result is ignored, so a duplicate or late result does nothing.
        val callback = loginCallback ?: return
        // Cleared before answering, so the callback is called at most once per login.
        loginCallback = null
        val token = data?.getStringExtra(LoginKeys.ACCESS_TOKEN)
        val authCode = data?.getStringExtra(LoginKeys.AUTH_CODE)
        val error = data?.getStringExtra(LoginKeys.ERROR_JSON_STRING)
        // The close button, back, or a redirect without any of the three values all end in
        // onCancel.
        when {
            // Either value is enough. With only authCode, the credential has a null token and
            // carries the code as "authorization_code", next to the subclass's result params.
            resultCode == Activity.RESULT_OK && (token != null || authCode != null) -> {
                accessToken = token
                val params = HashMap<String, Any?>(getResultParams())
                authCode?.let { params["authorization_code"] = it }
                callback.onSuccess(IdpLoginCredential(idpCode, token, params), null)
            }
            // An error string from the page wins over cancel, even when the result code is
            // RESULT_OK.
            error != null -> callback.onError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3009, error))
            else -> callback.onCancel(null)
        }
    }

    override fun logout(activity: Activity?, callback: AuthProvider.LogoutCallback?) {
        // Only forgets the token; nothing is sent to the IdP or the page.
        accessToken = null
        callback?.onLogout()
    }

    override fun logoutWithListener(activity: Activity?, listener: AuthProvider.LogoutListener?) {
        accessToken = null
        listener?.onComplete()
    }

    override fun getInitException(): GamebaseException? = initializeException

    override fun getAccessToken(): String? = accessToken

    override fun getUserId(): String? = null

    override fun getAuthProfile(): AuthProviderProfile? = null

    override fun isAvailable(): Boolean = true

    override fun getProviderName(): String = idpCode

    companion object {
        /**
         * The only request code that onActivityResult accepts.
         */
        const val REQUEST_CODE = 0x6b0b
        const val CALLBACK_SCHEME = "gamebase-weblogin"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.MemberWebViewLogin"
    }
}
