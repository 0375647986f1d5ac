/*
 * All three values are required up front by newBuilder and Builder, which only forward them to the
 * private constructor. TermsRequests.updateTerms later unpacks them and passes them to
 * GamebaseTerms.
 */
package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The agreement to send with updateTerms: the terms sequence and version, and each item's answer.
 */
class GamebaseUpdateTermsConfiguration private constructor(
    val termsSeq: Int,
    val termsVersion: String,
    val contents: List<GamebaseTermsContent>,
) : ValueObject() {

    class Builder(private val termsSeq: Int, private val termsVersion: String, private val contents: List<GamebaseTermsContent>) {
        fun build(): GamebaseUpdateTermsConfiguration = GamebaseUpdateTermsConfiguration(termsSeq, termsVersion, contents)
    }

    companion object {
        @JvmStatic
        fun newBuilder(termsSeq: Int, termsVersion: String, contents: List<GamebaseTermsContent>): Builder =
            Builder(termsSeq, termsVersion, contents)
    }
}
