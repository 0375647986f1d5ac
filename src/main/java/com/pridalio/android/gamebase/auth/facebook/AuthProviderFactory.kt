/*
 * Each create call returns a new AuthFacebook as the AuthProvider, and @Keep guards it against
 * code shrinking.
 */
package com.pridalio.android.gamebase.auth.facebook

import androidx.annotation.Keep
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {
    @Keep
    @JvmStatic
    fun create(): AuthProvider = AuthFacebook()
}
