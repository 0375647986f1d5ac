package com.pridalio.android.gamebase.authlogin

import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration
import com.pridalio.android.gamebase.idp.IdpLoginCredential
import com.pridalio.android.gamebase.base.GamebaseException

interface AuthLoginApi {
    /**
     * Gamebase 인증 토큰을 이용하여 Gamebase 계정에 로그인한다.
     *
     * @param providerName 계정 프로바이더의 이름
     * @param accessToken 엑세스 토큰
     * @param params null 허용. 로그인 요청에 추가로 전달할 파라메터
     * @param callback 로그인 성공 또는 실패시 결과를 통보받을 콜백
     */
    fun requestTokenLogin(
    	providerName: String,
    	providerUserId: String?,
    	accessToken: String,
    	providerSecret: String?,
    	params: Map<String, Any?>?,
    	callback: TokenLoginCallback
    )

    /**
     * 使用IdP的认证信息，请求Gamebase服务器登录。
     *
     * @param authProviderConfiguration 请求Gamebase服务器登录的认证提供商配置信息
     * @param authProviderCredential 请求Gamebase服务器登录的认证提供商参数信息
     * @param callback 请求Gamebase服务器登录回调
     */
    fun requestLoginWithIdPCredential(
    	authProviderConfiguration: IdpLoginConfiguration,
    	authProviderCredential: IdpLoginCredential,
        callback: LoginCallback
    )

    /**
     * onComplete receives every outcome except success. Its token may be non-null together with an
     * error. When a response exists, allowRetry and allowBan follow that response's retryable and
     * blocking flags.
     */
    interface TokenLoginCallback {
        fun onComplete(
            token: AuthToken?,
            error: GamebaseException?,
            allowRetry: Boolean,
            allowBan: Boolean
        )

        fun onSuccess(token: AuthToken)
    }

    /**
     * onError may receive the token parsed from a failed response. onSuccess always receives a
     * non-null token.
     */
    interface LoginCallback {
        fun onError(token: AuthToken?, error: GamebaseException?)

        fun onSuccess(token: AuthToken)
    }
}
