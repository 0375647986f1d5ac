/*
 * Read anew for every request, so login changes apply to the next one.
 */
package com.pridalio.android.gamebase.poller

/**
 * What the launching request needs to know of the user.
 */
interface LaunchingPollerDelegate {
    fun getUserId(): String?

    fun getAccessToken(): String?

    fun getLastNoticeCheckTime(): Long
}
