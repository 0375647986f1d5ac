/*
 * Each create call returns a new AppleIdAdapter as the AuthProvider, and @Keep stops code
 * shrinking from removing or renaming the object and method.
 */
package com.pridalio.android.gamebase.auth.appleid

import androidx.annotation.Keep
import com.pridalio.android.gamebase.auth.appleid.adapter.AppleIdAdapter
import com.pridalio.android.gamebase.base.auth.AuthProvider

@Keep
object AuthProviderFactory {
    @Keep
    @JvmStatic
    fun create(): AuthProvider = AppleIdAdapter()
}
