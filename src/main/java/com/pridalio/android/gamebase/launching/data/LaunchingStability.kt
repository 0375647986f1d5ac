package com.pridalio.android.gamebase.launching.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings of the SDK's own stability reports (launching.tcgbClient.stability).
 */
data class LaunchingStability(
    val useFlag: Boolean = false,
    val logLevel: String? = null,
    val appKey: String? = null
) : ValueObject()
