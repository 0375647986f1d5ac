/*
 * Holds a ban record parsed from an error's server answer. from() returns null rather than
 * throwing when the exception or its extra is missing, when the JSON is malformed, or when there
 * is no ban object.
 */
package com.pridalio.android.gamebase.auth.data

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import org.json.JSONObject

/**
 * Why and until when a user is banned: the "ban" field of the server answer that a login error
 * (code 7) carries in its "response" extra.
 */
class BanInfo : ValueObject() {
    var userId: String? = null
    var banType: String? = null
    /**
     * Dates stay 0 when the answer omits them; BanHandler then shows no end date.
     */
    var beginDate: Long = 0
    var endDate: Long = 0
    var message: String? = null

    override fun toString(): String = toJsonString()

    companion object {
        @JvmStatic
        fun from(e: GamebaseException?): BanInfo? = try {
            JSONObject(e?.getExtraString("response") ?: "{}").optJSONObject("ban")
                ?.let { ValueObject.fromJson(it.toString(), BanInfo::class.java) }
        } catch (_: Exception) {
            null
        }
    }
}
