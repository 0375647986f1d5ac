/*
 * Reads the app code from manifest meta-data and turns whatever value is stored into text with
 * toString.
 */
package com.pridalio.android.gamebase.support

import android.content.Context
import com.pridalio.android.gamebase.base.util.getManifestValue

/**
 * The game's app code, from the manifest meta-data [APP_CODE_KEY]; null when it is not set.
 */
internal object AppCodeProvider {
    private const val APP_CODE_KEY = "com.pridalio.android.gamebase.appCode"

    fun getAppCode(context: Context): String? =
        getManifestValue<Any?>(context, APP_CODE_KEY, null, false).first?.toString()
}
