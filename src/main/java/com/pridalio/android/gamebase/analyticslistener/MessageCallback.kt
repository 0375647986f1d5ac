package com.pridalio.android.gamebase.analyticslistener

/**
 * Callback interface for message results.
 */
public interface MessageCallback : GamebaseAnalyticsListener {

    /**
     * This is a simple callback to receive results.
     *
     * @param message The message content.
     */
    public fun onResult(message: String?)
}
