/*
 * The @JvmOverloads constructor lets Java build an item from termsContentSeq and agreed alone,
 * leaving name null and required false.
 */
package com.pridalio.android.gamebase.terms.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * One item of the terms and whether the user agreed to it. The query answer adds its name and
 * whether it must be agreed.
 */
class GamebaseTermsContent @JvmOverloads constructor(
    val termsContentSeq: Int,
    val agreed: Boolean,
    val name: String? = null,
    val required: Boolean = false,
) : ValueObject() {
    override fun toString(): String = toJsonString()
}
