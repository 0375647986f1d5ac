/*
 * Holds one launching stability setting for each of the alpha, beta and real environments as a
 * value object. Equality and hashing use all three fields, and its text form is JSON.
 */
package com.pridalio.android.gamebase.internal.data

import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.launching.data.LaunchingStability

internal data class InternalReportStability(
    val alpha: LaunchingStability,
    val beta: LaunchingStability,
    val real: LaunchingStability
) : ValueObject() {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InternalReportStability) return false

        if (alpha != other.alpha) return false
        if (beta != other.beta) return false
        if (real != other.real) return false

        return true
    }

    /**
     * Combines the three hashes with the usual 31 multiplier over the same fields equals checks,
     * so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = alpha.hashCode()
        result = 31 * result + beta.hashCode()
        result = 31 * result + real.hashCode()
        return result
    }

    /**
     * Prints the JSON form instead of the data class default.
     */
    override fun toString(): String = this.toJsonString()
}
