package com.pridalio.android.gamebase.analyticslistener

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Callback interface for failure results.
 */
public interface FailureCallback : GamebaseAnalyticsListener {

    /**
     * This is a simple callback to receive error results.
     *
     * @param code The error code.
     * @param message The error message.
     * @param exception The error, if any.
     */
    public fun onFailure(code: Int?, message: String, exception: GamebaseException?)
}
