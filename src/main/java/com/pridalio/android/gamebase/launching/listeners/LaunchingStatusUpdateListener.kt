/*
 * LaunchingPoller calls it only when an answer's code differs from the previous one.
 */
package com.pridalio.android.gamebase.launching.listeners

import com.pridalio.android.gamebase.launching.data.LaunchingStatus

/**
 * Told when the launching status code changes.
 */
fun interface LaunchingStatusUpdateListener {
    fun onUpdate(status: LaunchingStatus)
}
