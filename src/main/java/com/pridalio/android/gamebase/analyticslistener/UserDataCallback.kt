package com.pridalio.android.gamebase.analyticslistener

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Callback interface for game user data results.
 */
public interface UserDataCallback : GamebaseAnalyticsListener {

    /**
     * This is a simple callback to receive results.
     *
     * @param userLevel The user's level stored when the result arrived, if any.
     * @param gameUserData The game user data, if any.
     * @param exception The error, if any.
     */
    public fun onUserData(userLevel: Int?, gameUserData: GameUserData?, exception: GamebaseException?)
}
