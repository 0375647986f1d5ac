/*
 * Being a LaunchingListener, it can be added through addStatusListener to receive failures.
 */
package com.pridalio.android.gamebase.listener

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Receives the error of a failed launching request.
 */
interface LaunchingFailListener : LaunchingListener {
    fun onGetLaunchingFailed(gbException: GamebaseException)
}
