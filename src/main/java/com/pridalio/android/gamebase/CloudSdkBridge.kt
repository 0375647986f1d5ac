/*
 * Forwards the user id and optional policies straight to NhnCloudInit and gives the cloud SDK
 * version, each as a static method for Java callers.
 */
package com.pridalio.android.gamebase

import core.NhnCloudInit
import version.SdkVersion

/**
 * The Gamebase layer's way into the cloud core: its version, the logged-in user (sent as the
 * userID indicator) and the optional policies, which start the indicator collection.
 */
object CloudSdkBridge {
    @JvmStatic
    fun getVersion(): String = SdkVersion.VERSION

    @JvmStatic
    fun setUserId(userId: String?) {
        NhnCloudInit.setUserId(userId)
    }

    @JvmStatic
    fun setOptionalPolicies(policies: List<String>) {
        NhnCloudInit.setOptionalPolicies(policies)
    }
}
