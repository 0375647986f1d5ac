package com.pridalio.android.gamebase.analyticslistener

import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Callback interface for level up results.
 */
public interface LevelUpCallback : GamebaseAnalyticsListener {

    /**
     * This is a simple callback to receive results.
     *
     * @param userLevel The user's level stored when the result arrived, if any.
     * @param levelUpData log data associated with a level up event
     * @param exception The error, if any.
     */
    public fun onLevelUp(userLevel: Int?, levelUpData: LevelUpData?, exception: GamebaseException?)
}
