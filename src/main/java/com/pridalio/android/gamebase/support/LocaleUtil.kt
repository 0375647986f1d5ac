package com.pridalio.android.gamebase.support

import java.util.Locale

/**
 * The device's locale.
 */
object LocaleUtil {
    /** The language code of the default locale, such as "en". */
    @JvmStatic
    fun getLanguage(): String = Locale.getDefault().language
}
