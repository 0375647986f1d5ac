package com.pridalio.android.gamebase.base.purchase

import android.app.Activity

/**
 * What the IAP module starts with: the launching's IAP app key and id map, the store, the zone and
 * the launching's sandbox flag.
 */
class GamebaseToastIapConfiguration(
    val activity: Activity,
    val appKey: String?,
    val iapIdMap: Map<String, *>?,
    val storeCode: String,
    val zoneType: String,
    val isSandbox: Boolean,
)
