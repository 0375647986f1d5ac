/*
 * Abstract base for launching-info listeners: it adds an empty init() and leaves
 * onLaunchingInfoUpdate for subclasses to implement.
 */
package com.pridalio.android.gamebase.launching2

import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.listener.LaunchingInfoListener

abstract class BaseLaunchingInfoListener : LaunchingInfoListener {
    fun init() {
    }

    override abstract fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo)
}
