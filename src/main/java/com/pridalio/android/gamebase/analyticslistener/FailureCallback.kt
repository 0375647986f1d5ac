package com.pridalio.android.gamebase.analyticslistener

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Callback interface for failure results.
 */
public interface FailureCallback : GamebaseAnalyticsListener {

    /**
     * This is a simple callback to receive error results.
     *
     * @param userLevel The user's level stored when the result arrived, if any.
     * @param paymentSeq The payment sequence of the completed purchase.
     * @param exception The error, if any.
     */
    public fun onFailure(userLevel: Int?, paymentSeq: String, exception: GamebaseException?)
}
