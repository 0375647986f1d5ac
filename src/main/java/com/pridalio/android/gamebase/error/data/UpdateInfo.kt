/*
 * Holds the install URL and message that a failed launching carries, read from the error's
 * "updateInfo" extra.
 */
package com.pridalio.android.gamebase.error.data

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Where and why to update the app, carried by a failed launching in the "updateInfo" extra:
 * {"installUrl", "message"}.
 */
class UpdateInfo : ValueObject() {
    var installUrl: String? = null
    var message: String? = null

    companion object {
        const val EXTRA_KEY = "updateInfo"

        /**
         * Null when the error carries no update info.
         */
        @JvmStatic
        fun from(e: GamebaseException): UpdateInfo? = try {
            // A missing extra gives null, and text that fromJson cannot read also ends in null
            // through the catch.
            e.getExtraString(EXTRA_KEY)?.let { fromJson(it, UpdateInfo::class.java) }
        } catch (ex: Exception) {
            null
        }
    }
}
