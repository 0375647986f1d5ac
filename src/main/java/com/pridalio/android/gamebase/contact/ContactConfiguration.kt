/*
 * Holds what is added to the customer-service URL. Instances come only from Builder; toString
 * gives the object's JSON through toJsonString.
 */
package com.pridalio.android.gamebase.contact

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Additions to the customer-service URL: a path suffix, query parameters, the user's name and
 * extra data sent as JSON.
 */
class ContactConfiguration private constructor(
    val userName: String?,
    val additionalURL: String?,
    val additionalParameters: Map<String?, String?>,
    val extraData: Map<String, Any?>?,
) : ValueObject() {

    class Builder {
        private var userName: String? = null
        private var additionalURL: String? = null
        /**
         * Keys and values may both be null. A null map passed to the setter becomes empty, unlike
         * userName and extraData, which stay null when unset.
         */
        private var additionalParameters: Map<String?, String?> = emptyMap()
        private var extraData: Map<String, Any?>? = null

        fun setUserName(userName: String?): Builder = apply { this.userName = userName }

        fun setAdditionalURL(additionalURL: String?): Builder = apply { this.additionalURL = additionalURL }

        fun setAdditionalParameters(additionalParameters: Map<String?, String?>?): Builder =
            apply { this.additionalParameters = additionalParameters ?: emptyMap() }

        fun setExtraData(extraData: Map<String, Any?>?): Builder = apply { this.extraData = extraData }

        /**
         * Nothing is checked at build time, and every field may be left at its default.
         */
        fun build(): ContactConfiguration = ContactConfiguration(userName, additionalURL, additionalParameters, extraData)
    }

    override fun toString(): String = toJsonString()

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
