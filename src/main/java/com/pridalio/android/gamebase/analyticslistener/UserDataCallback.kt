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
     * @param code The result code.
     * @param gameUserData The game user data, if any.
     * @param exception The error, if any.
     */
    public fun onUserData(code: Int?, gameUserData: GameUserData?, exception: GamebaseException?)
}
