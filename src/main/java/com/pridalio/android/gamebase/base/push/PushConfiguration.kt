/*
 * Holds the three push agreements and can build them from the terms result, where they arrive as
 * one comma-separated text.
 */
package com.pridalio.android.gamebase.base.push

import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import org.json.JSONObject

/**
 * The user's push agreements: push at all, advertising pushes, and advertising pushes at night.
 */
class PushConfiguration @JvmOverloads constructor(
    val pushEnabled: Boolean,
    val adAgreement: Boolean = false,
    val adAgreementNight: Boolean = false,
) {
    override fun toString(): String =
        "PushConfiguration(pushEnabled=$pushEnabled, adAgreement=$adAgreement, adAgreementNight=$adAgreementNight)"

    companion object {
        /**
         * Reads the terms view's "agreePush": the comma-separated agreements among "push", "ad" and
         * "adnight". Null when the container holds none.
         */
        @JvmStatic
        fun from(container: GamebaseDataContainer): PushConfiguration? {
            // Data that is not JSON and a missing key both end in null. An empty value gives a
            // configuration with everything false.
            val agreePush = runCatching { JSONObject(container.data).optString("agreePush", null) }.getOrNull() ?: return null
            // Tokens are trimmed, lower-cased and matched whole. "Push, AD" gives push and ad true
            // and night false; "adnight" alone never sets ad.
            val agreed = agreePush.split(",").map { it.trim().lowercase() }
            return PushConfiguration("push" in agreed, "ad" in agreed, "adnight" in agreed)
        }
    }
}
