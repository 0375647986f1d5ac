package com.pridalio.android.gamebase.base.push

/**
 * What the push module starts with: the launching's push app key, the push type and the zone.
 */
class GamebaseToastPushInitSettings(val appKey: String?, val pushType: String, val zoneType: String)
