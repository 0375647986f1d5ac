/*
 * Parsed by ValueObject's fromJson and printed back as JSON by toString; every field except
 * termsSeq may be null.
 */
package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The terms the server holds for the user: sequence, version and the items with their agreement.
 */
class GamebaseQueryTermsResult(
    val termsSeq: Int,
    val termsVersion: String?,
    val termsCountryType: String?,
    val contents: List<GamebaseTermsContent>?,
) : ValueObject() {
    override fun toString(): String = toJsonString()

    companion object {
        /** Parses the server's "terms" value; null when it is no such object. */
        @JvmStatic
        fun from(json: String): GamebaseQueryTermsResult? = try {
            fromJson(json, GamebaseQueryTermsResult::class.java)
        } catch (e: Exception) {
            null
        }
    }
}
