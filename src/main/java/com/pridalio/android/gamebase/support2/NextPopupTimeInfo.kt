/*
 * Pairs an id with a time in milliseconds that may be absent.
 */
package com.pridalio.android.gamebase.support2

data class NextPopupTimeInfo(
    val id: Long,
    val nextTimeMs: Long?,
)
