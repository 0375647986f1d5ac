/*
 * The identity provider's access and refresh tokens come alongside the Gamebase token and may be
 * null.
 */
package com.pridalio.android.gamebase.listener

import com.pridalio.android.gamebase.auth.data.AuthToken

/**
 * Told of each new Gamebase token after a login.
 */
interface AuthTokenListener {
    fun onAuthToken(authToken: AuthToken, idpAccessToken: String?, idpRefreshToken: String?)
}
