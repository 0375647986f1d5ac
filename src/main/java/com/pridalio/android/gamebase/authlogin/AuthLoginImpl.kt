/*
 * Sends two kinds of login request, by token or by IdP credential, over the shared
 * GamebaseWebSocket and turns each reply into a single callback call. Both methods build a request
 * object that carries the apiVersion and appId given at construction, then run one fixed sequence
 * in the response handler. First they parse an AuthToken from the JSON body. Then they check, in
 * order, for a parse exception, a transport error, a missing response, a missing token and the
 * response's success flag. Token login reports failures through onComplete with retry and ban
 * flags, while IdP login reports only through onError.
 */
package com.pridalio.android.gamebase.authlogin

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.auth.request.IdpLoginRequest
import com.pridalio.android.gamebase.auth.request.TokenLoginRequest
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.exceptions.Validator
import com.pridalio.android.gamebase.report

/**
 * Holds no state beyond the socket and the two request fields, so one instance serves every login
 * call.
 */
internal class AuthLoginImpl(
    private val socket: GamebaseWebSocket,
    private val apiVersion: String,
    private val appId: String
) : AuthLoginApi {

    override fun requestTokenLogin(
        providerName: String,
        providerUserId: String?,
        accessToken: String,
        providerSecret: String?,
        params: Map<String, Any?>?,
        callback: AuthLoginApi.TokenLoginCallback
    ) {
        Logger.d(TAG, "requestTokenLogin()")
        Validator.checkNotEmpty(providerName, "providerName")
        Validator.checkNotEmpty(accessToken, "accessToken")

        val request = TokenLoginRequest(
            providerName,
            providerUserId,
            accessToken,
            providerSecret,
            params,
            apiVersion,
            appId
        )

        // Each branch below ends with return@request after one callback call, so the callback is
        // invoked exactly once per reply.
        socket.request(request) { connection, response, error ->
            var authToken: AuthToken? = null

            // The token is parsed before the error check so that a token carried in an error reply
            // can still be passed along with the error at the next step.
            if (response != null) {
                try {
                    val body = response.json()
                    if (body != null) {
                        authToken = ValueObject.fromJson(
                            body, AuthToken::class.java
                        )
                    }
                } catch (e: Exception) {
                    // A parse exception takes precedence even when error is also set: the caller
                    // gets code 3999 wrapping the exception, with allowRetry true and allowBan
                    // false.
                    Logger.w(TAG, e.message)
                    callback.onComplete(
                        null,
                        GamebaseError.newError(
                            DOMAIN,
                            3999,
                            e
                        ),
                        true,
                        false
                    )
                    return@request
                }
            }

            if (error != null) {
                // A transport error is forwarded as is, along with whatever token was parsed, and
                // is always marked retryable and not banning.
                callback.onComplete(authToken, error, true, false)
                return@request
            }

            if (response == null) {
                Logger.w(TAG, "GamebaseException is null but response is null, too!")
                val e = GamebaseError.newErrorWithAppendMessage(
                    DOMAIN,
                    3999,
                    "GamebaseException is null but response is null, too!"
                )
                // Only this method passes the no-error, no-response case to report. The IdP path
                // only logs it.
                report(
                    "AuthLogin.loginWithGamebaseAccessToken",
                    "GamebaseException is null but response is null, too!",
                    e,
                    null
                )
                callback.onComplete(null, e, true, false)
                return@request
            }

            // A null body leaves authToken null and lands here. For example, a failed reply with
            // no body yields this parse error rather than the server's own error.
            if (authToken == null) {
                callback.onComplete(null, createParseError(), true, false)
                return@request
            }

            // A token alone is not enough: a reply that parses but is not a success still goes to
            // onComplete with that token. Its retry and ban flags are then taken from the response
            // instead of the fixed values used above.
            if (response.isSuccess()) {
                Logger.d(TAG, "Request tokenLogin successful")
                Logger.i(TAG, "authToken: $authToken")
                callback.onSuccess(authToken)
            } else {
                Logger.w(TAG, "Request tokenLogin failed (" + response.json() + ")")
                callback.onComplete(
                    authToken,
                    response.toGamebaseException(
                        DOMAIN,
                        "tokenLogin"
                    ),
                    response.isRetryable(),
                    response.isBlocking()
                )
            }
        }
    }

    /**
     * Builds a fresh code-3999 error on each call and logs a warning. Both response handlers share
     * it.
     */
    private fun createParseError(): GamebaseException {
        Logger.w(TAG, "authToken parsing failed")
        return GamebaseError.newErrorWithAppendMessage(
            DOMAIN,
            3999,
            "authToken parsing failed"
        )
    }

    override fun requestLoginWithIdPCredential(
        authProviderConfiguration: IdpLoginConfiguration,
        authProviderCredential: IdpLoginCredential,
        callback: AuthLoginApi.LoginCallback
    ) {
        Logger.d(TAG, "requestLoginWithIdPCredential()")
        Validator.checkNotNull(authProviderConfiguration, "authProviderConfiguration")
        Validator.checkNotNull(authProviderCredential, "authProviderCredential")

        val request = IdpLoginRequest(
            authProviderConfiguration,
            authProviderCredential,
            apiVersion,
            appId
        )

        // Follows the same check order as the token-login handler, but has no retry or ban flags
        // and no report call.
        socket.request(request) { connection, response, error ->
            var authToken: AuthToken? = null

            if (response != null) {
                try {
                    val body = response.json()
                    if (body != null) {
                        authToken = ValueObject.fromJson(
                            body, AuthToken::class.java
                        )
                    }
                } catch (e: Exception) {
                    Logger.w(TAG, e.message)
                    // A parse failure wins over any transport error here too, and the token is
                    // passed as null.
                    callback.onError(
                        null,
                        GamebaseError.newError(
                            DOMAIN,
                            3999,
                            e
                        )
                    )
                    return@request
                }
            }

            if (error != null) {
                callback.onError(authToken, error)
                return@request
            }

            if (response == null) {
                Logger.w(TAG, "GamebaseException is null but response is null, too!")
                callback.onError(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN,
                        3999,
                        "GamebaseException is null but response is null, too!"
                    )
                )
                return@request
            }

            // A missing body ends here with a parse error, even if the reply was not a success.
            if (authToken == null) {
                callback.onError(null, createParseError())
                return@request
            }

            if (response.isSuccess()) {
                Logger.d(TAG, "Request idpLogin successful")
                Logger.i(TAG, "authToken: $authToken")
                callback.onSuccess(authToken)
            } else {
                Logger.w(TAG, "Request idpLogin failed (" + response.json() + ")")
                // A failed reply still hands its parsed token to onError, next to an exception
                // built from the response under the name "idPLogin".
                callback.onError(
                    authToken,
                    response.toGamebaseException(
                        DOMAIN,
                        "idPLogin"
                    )
                )
            }
        }
    }

    /**
     * DOMAIN labels every error built in this class, and TAG labels its log lines.
     */
    companion object {
        private const val TAG = "AuthLogin"
        private const val DOMAIN = "com.pridalio.android.gamebase.auth.login.AuthLogin"
    }
}
