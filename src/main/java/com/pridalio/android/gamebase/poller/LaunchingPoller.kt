/*
 * Both public requests share one path. It builds a LaunchingRequest from the delegate's current
 * user data and sends it over the websocket, then either reports a failure as a GamebaseException
 * or decrypts, parses and stores the answer. Only a successful requestLaunchingInfo starts the
 * periodic loop, which repeats the request with an empty callback until stop(). Volatile fields
 * let other threads read the newest info.
 */
package com.pridalio.android.gamebase.poller

import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.error.data.UpdateInfo
import com.pridalio.android.gamebase.launching.LaunchingRequest
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching.data.LaunchingStatus
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener
import com.pridalio.android.gamebase.listener.LaunchingInfoListener
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.util.decryptLaunchingSecureData
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArraySet

/**
 * Asks the launching api and keeps its newest answer. After a successful request it asks again
 * every intervalMillis until stop(); a cached answer older than statusValidMillis needs an update.
 * Listeners get each new info, and the status listener each change of the status code.
 */
class LaunchingPoller(
    private val intervalMillis: Long,
    private val statusValidMillis: Long,
    private val delegate: LaunchingPollerDelegate,
    private val statusUpdateListener: LaunchingStatusUpdateListener
) {
    /**
     * Copy-on-write, so listeners may be added while an update iterates; adding one twice keeps
     * one.
     */
    private val listeners = CopyOnWriteArraySet<LaunchingInfoListener>()

    @Volatile
    private var launchingInfo: LaunchingInfo? = null

    @Volatile
    private var lastUpdateTime = 0L
    /**
     * Guarded by the synchronized schedule and stop; non-null means the loop runs.
     */
    private var pollingJob: Job? = null

    fun addLaunchingInfoListener(listener: LaunchingInfoListener) {
        listeners.add(listener)
    }

    fun getLaunchingInfo(): LaunchingInfo? = launchingInfo

    /**
     * For example, with statusValidMillis at 60000, an answer stored 61 s ago needs an update, as
     * does having none.
     */
    fun needsUpdate(): Boolean =
        launchingInfo == null || System.currentTimeMillis() - lastUpdateTime > statusValidMillis

    fun requestLaunchingInfo(callback: GamebaseDataCallback<LaunchingInfo>?) {
        request { info, error ->
            if (info != null) {
                // Only a parsed answer starts polling; a failure leaves the loop as it was.
                schedule()
            }
            callback?.onCallback(info, error)
        }
    }

    fun requestLaunchingStatus(callback: GamebaseDataCallback<LaunchingStatus>?) {
        // Never starts polling, though a success still updates the cache and listeners.
        request { info, error -> callback?.onCallback(info?.getStatus(), error) }
    }

    @Synchronized
    fun stop() {
        pollingJob?.cancel()
        pollingJob = null
    }

    @Synchronized
    private fun schedule() {
        // Repeated successes keep one loop instead of starting another.
        if (pollingJob != null) {
            return
        }
        pollingJob = CoroutineLauncher.launch("LaunchingPoller") {
            while (true) {
                // Waits first, so the first repeat comes one interval after the starting success;
                // its results reach only the cache and listeners.
                delay(intervalMillis)
                request { _, _ -> }
            }
        }
    }

    private fun request(done: (LaunchingInfo?, GamebaseException?) -> Unit) {
        val request = LaunchingRequest(delegate.getUserId(), delegate.getAccessToken(), delegate.getLastNoticeCheckTime())
        GamebaseWebSocket.getInstance().request(request) { _, response, error ->
            if (error != null || response == null) {
                // No error and no response is reported as error code 999.
                done(null, error ?: GamebaseError.newError(DOMAIN, 999))
                return@request
            }
            val text = response.toString()
            // A failed answer is still read as JSON so its update info and language objects, when
            // present, travel in the exception's extras.
            if (!response.isSuccess) {
                val exception = response.toGamebaseException(DOMAIN, request.apiId)
                val body = JSONObject(text)
                body.optJSONObject(UpdateInfo.EXTRA_KEY)?.let { exception.putExtra(UpdateInfo.EXTRA_KEY, it.toString()) }
                body.optJSONObject("language")?.let { exception.putExtra("language", it.toString()) }
                done(null, exception)
                return@request
            }
            val info = try {
                // Decrypts with the app id before parsing; a failure in either step reports error
                // code 4 with the cause.
                ValueObject.fromJson(decryptLaunchingSecureData(text, request.appId), LaunchingInfo::class.java)
            } catch (e: Exception) {
                done(null, GamebaseError.newError(DOMAIN, 4, e))
                return@request
            }
            // Stored before the callback, so the callback already sees it through
            // getLaunchingInfo.
            update(info)
            done(info, null)
        }
    }

    private fun update(info: LaunchingInfo) {
        val previous = launchingInfo
        launchingInfo = info
        lastUpdateTime = System.currentTimeMillis()
        Logger.d(TAG, "Launching status: ${info.getStatus().code}")
        listeners.forEach { it.onLaunchingInfoUpdate(info) }
        // The first answer never fires it. For example, 200 then 503 fires once, and 200 then 200
        // not at all.
        if (previous != null && previous.getStatus().code != info.getStatus().code) {
            statusUpdateListener.onUpdate(info.getStatus())
        }
    }

    companion object {
        private const val TAG = "LaunchingPoller"
        private const val DOMAIN = "com.pridalio.android.gamebase.launching.LaunchingPoller"
    }
}
