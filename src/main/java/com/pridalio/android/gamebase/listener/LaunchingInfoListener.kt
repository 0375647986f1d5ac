/*
 * LaunchingPoller calls it for each parsed answer, before the status listener hears of a changed
 * code.
 */
package com.pridalio.android.gamebase.listener

import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * Receives each launching info the poller gets.
 */
interface LaunchingInfoListener : LaunchingListener {
    fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)
}
