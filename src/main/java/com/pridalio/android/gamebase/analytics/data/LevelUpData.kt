package com.pridalio.android.gamebase.analytics.data

/**
 * A level-up event of the user: the level reached.
 */
class LevelUpData(val userLevel: Int)
