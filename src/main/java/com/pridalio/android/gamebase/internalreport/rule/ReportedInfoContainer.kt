/*
 * A value object that round-trips through JSON; the constructor defaults make a fresh record start
 * with lastIssueTime equal to initIssueTime, step 0 and no repeat.
 */
package com.pridalio.android.gamebase.internalreport.rule

import com.pridalio.android.gamebase.base.ValueObject

/**
 * The stored record of one internal report: when it was first and last issued, the back-off step
 * reached, and whether it happened again inside the current window.
 */
data class ReportedInfoContainer(
    val initIssueTime: Long,
    val lastIssueTime: Long = initIssueTime,
    val intervalStep: Int = 0,
    val issueOccurred: Boolean = false
) : ValueObject() {
    companion object {
        /**
         * @return the record written as JSON, or null for null or unreadable JSON.
         */
        fun from(json: String?): ReportedInfoContainer? =
            try {
                fromJson(json, ReportedInfoContainer::class.java)
            } catch (e: Exception) {
                // Any exception from fromJson gives null, so callers cannot tell bad JSON from no
                // record.
                null
            }
    }
}
