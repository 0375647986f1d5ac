/*
 * Single-method callback that receives an AuthToken plus nullable provider and code strings.
 */
package com.pridalio.android.gamebase.authcallback

import com.pridalio.android.gamebase.auth.data.AuthToken

fun interface AuthCallback : AuthCallbackBase {
    fun onAuthToken(authToken : AuthToken, providerName : String?, thirdIdPCode : String?)
}
