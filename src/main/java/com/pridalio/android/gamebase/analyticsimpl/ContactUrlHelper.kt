/*
 * Decides whether a contact page request may go ahead and builds its URL query parameters, both
 * keyed by a csType string. toContactUrlType turns that string into a ContactUrlType.
 * checkContactRequest uses it to require login data. buildContactParams uses it to fill a map of
 * encoded device and app values. The ContactUrlHelper object forwards to these top-level
 * functions.
 */
package com.pridalio.android.gamebase.analyticsimpl

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration
import com.pridalio.android.gamebase.contact.ContactUrlType
import com.pridalio.android.gamebase.reportInternal
import java.io.UnsupportedEncodingException
import java.net.URLDecoder
import java.net.URLEncoder

const val ENCODING_UTF8 = "utf-8"

/**
 * Null or empty maps to NONE. Any other text must match an enum constant name exactly, so a
 * wrong-case value such as "gamebase" becomes NOT_DEFINED.
 */
private fun toContactUrlType(csType: String?): ContactUrlType {
    return when {
        csType.isNullOrEmpty() -> ContactUrlType.NONE
        else -> {
            try {
                ContactUrlType.valueOf(csType)
            } catch (e: IllegalArgumentException) {
                ContactUrlType.NOT_DEFINED
            }
        }
    }
}

// Encodes the value only when it is not already URL-encoded.
@Throws(UnsupportedEncodingException::class)
fun String.encodeUrlComponent(): String {
    return when {
        // A value that equals its own decoding has no escapes, so it is encoded. For example, "a
        // b" becomes "a+b", while "a%20b" decodes differently and is returned unchanged. A value
        // that does not decode, such as "50%", is not encoded yet and is encoded too.
        this == try { URLDecoder.decode(this, ENCODING_UTF8) } catch (e: IllegalArgumentException) { this } ->
            URLEncoder.encode(this, ENCODING_UTF8)
        else -> this
    }
}

/**
 * NONE, NOT_DEFINED and any other unlisted type fall to the last branch, which logs and reports
 * the value before returning false. For example, an empty csType gives NONE, a warning and false.
 */
private fun checkContactRequest(csType: String?, userId: String?, accessToken: String?): Boolean {
    val hasLoginData = !userId.isNullOrEmpty() && !accessToken.isNullOrEmpty()
    return when (toContactUrlType(csType)) {
        // Both the user id and the access token must be non-empty, so a blank token alone denies
        // the request.
        ContactUrlType.GAMEBASE, ContactUrlType.TOAST -> hasLoginData
        ContactUrlType.CUSTOM -> false
        else -> {
            val msg = "Invalid csType : \"$csType\""
            Logger.w("GamebaseContact", msg)
            reportInternal("GamebaseContact.requestContactURL", msg)
            false
        }
    }
}

fun isContactRequestAllowed(csType: String?, userId: String?, accessToken: String?): Boolean
        = checkContactRequest(csType, userId, accessToken)

/**
 * Returns an empty map for every type except GAMEBASE. Each value is passed through
 * encodeUrlComponent before insertion, so the map is ready for a query string.
 */
@Throws(UnsupportedEncodingException::class)
fun buildContactParams(
    csType: String?,
    gamebaseSystemInfo: GamebaseSystemInfo,
    configuration: ContactConfiguration? = null
): HashMap<String, String> {
    val contactParams = hashMapOf<String, String>()
    when (toContactUrlType(csType)) {
        ContactUrlType.GAMEBASE -> {
            // storeCode is left out of the map entirely when it is null, rather than stored as an
            // empty value.
            gamebaseSystemInfo.storeCode?.let {
                contactParams["storeCode"] = it.encodeUrlComponent()
            }
            contactParams["clientVersion"] = gamebaseSystemInfo.appVersion.toString().encodeUrlComponent()
            contactParams["sdkVersion"] = gamebaseSystemInfo.sdkVersion.encodeUrlComponent()
            contactParams["deviceModel"] = gamebaseSystemInfo.deviceModel.encodeUrlComponent()
            contactParams["osVersion"] = gamebaseSystemInfo.osVersion.encodeUrlComponent()
            contactParams["deviceCountryCode"] = gamebaseSystemInfo.countryCodeOfDevice.encodeUrlComponent()
            contactParams["usimCountryCode"] = gamebaseSystemInfo.countryCodeOfUSIM.encodeUrlComponent()
            // osCode is read from the GamebaseSystemInfo singleton, not from the
            // gamebaseSystemInfo argument.
            contactParams["osCode"] = GamebaseSystemInfo.getInstance().osCodeForGamebaseServer.encodeUrlComponent()
            // extraData is added only when it is non-null and has entries; it is serialized to
            // JSON first and then encoded.
            if(configuration?.extraData?.isNotEmpty() == true){
                contactParams["extraData"] = JsonUtil.toJson(configuration.extraData).encodeUrlComponent()
            }
        }
        else -> {
        }
    }
    return contactParams
}

/**
 * The helpers above, as GamebaseContact and GamebaseCommunity call them.
 */
object ContactUrlHelper {
    fun isContactRequestAllowed(csType: String?, userId: String?, accessToken: String?): Boolean =
        checkContactRequest(csType, userId, accessToken)

    @Throws(UnsupportedEncodingException::class)
    fun buildContactParams(csType: String?, gamebaseSystemInfo: GamebaseSystemInfo, configuration: ContactConfiguration? = null) =
        com.pridalio.android.gamebase.analyticsimpl.buildContactParams(csType, gamebaseSystemInfo, configuration)

    @Throws(UnsupportedEncodingException::class)
    fun encodeUrlComponent(value: String): String = value.encodeUrlComponent()
}
