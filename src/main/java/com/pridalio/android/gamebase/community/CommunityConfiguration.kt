/*
 * Holds the community page's URL settings and popup background. The constructor is private, so
 * instances come only from Builder; toString renders the object as JSON through toJsonString.
 */
package com.pridalio.android.gamebase.community

import android.graphics.Color
import com.pridalio.android.gamebase.base.ValueObject

/**
 * Where the community page is (forcedURL), what is added to its URL, and the dimmed colour
 * behind its popup.
 */
class CommunityConfiguration private constructor(
    val forcedURL: String?,
    val additionalURL: String?,
    val additionalParameters: Map<String, String>,
    val extraData: Map<String, Any?>?,
    val backgroundColor: Int,
) : ValueObject() {

    class Builder {
        private var forcedURL: String? = null
        private var additionalURL: String? = null
        private var additionalParameters: Map<String, String> = emptyMap()
        private var extraData: Map<String, Any?>? = null
        /**
         * The default is ARGB black at alpha 0x80, a half-transparent dim.
         */
        private var backgroundColor: Int = Color.parseColor("#80000000")

        fun setForcedURL(forcedURL: String?): Builder = apply { this.forcedURL = forcedURL }

        fun setAdditionalURL(additionalURL: String?): Builder = apply { this.additionalURL = additionalURL }

        /**
         * A null map is stored as an empty map, so additionalParameters is never null, while
         * extraData stays null unless it is set.
         */
        fun setAdditionalParameters(additionalParameters: Map<String, String>?): Builder =
            apply { this.additionalParameters = additionalParameters ?: emptyMap() }

        fun setExtraData(extraData: Map<String, Any?>?): Builder = apply { this.extraData = extraData }

        fun setBackgroundColor(backgroundColor: Int): Builder = apply { this.backgroundColor = backgroundColor }

        /**
         * Each build takes the builder's current values, so one builder can give several
         * configurations.
         */
        fun build(): CommunityConfiguration =
            CommunityConfiguration(forcedURL, additionalURL, additionalParameters, extraData, backgroundColor)
    }

    override fun toString(): String = toJsonString()

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
