/*
 * Helpers for the terms feature: a prebuilt exception for a missing WebSocket response, and a URL
 * decoder that accepts null.
 */
package com.pridalio.android.gamebase.termsutil

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException

import java.io.UnsupportedEncodingException
import java.net.URLDecoder

object TermsUtil {
    /**
     * Built once when the object initializes, so every caller gets the same exception instance.
     */
    @JvmStatic
    val webSocketError: GamebaseException = GamebaseError.newErrorWithAppendMessage(
        "com.pridalio.android.gamebase.terms.GamebaseTerms",
        6999,
        "webSocket response is null"
    )

    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    fun decode(input: String?): String? {
        return decodeUrlValue(input)
    }

    @Suppress("SameParameterValue")
    @JvmStatic
    @Throws(UnsupportedEncodingException::class)
    private fun decodeUrlValue(input: String?): String? {
        // Null input returns null instead of throwing. Otherwise URLDecoder decodes as UTF-8, so
        // "a+b%21" becomes "a b!".
        var decodeValue: String? = null
        if (input != null) {
            decodeValue = URLDecoder.decode(input, "utf-8")
        }
        return decodeValue
    }
}
