/*
 * Sends game user data, level-up data and purchase completions over a GamebaseWebSocket and passes
 * the results to registered listeners. Until initialize runs, each request method reports domain
 * error 1 to its shared callback field and returns. Until a user id is stored, it reports error 2
 * instead. onAuthToken keeps baseInfo's user id and tokens current. When that id changes,
 * onAuthToken clears the cached GameUserData and tells MessageCallback listeners. A finished
 * request goes first to its log-only callback field and then to the listeners that implement the
 * matching interface.
 */
package com.pridalio.android.gamebase.analyticsimpl

import com.pridalio.android.gamebase.GamebaseConfiguration
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.listener.AuthTokenListener
import com.pridalio.android.gamebase.listener.PurchaseListener
import com.pridalio.android.gamebase.analyticslistener.FailureCallback
import com.pridalio.android.gamebase.analyticslistener.GamebaseAnalyticsListener
import com.pridalio.android.gamebase.analyticslistener.LevelUpCallback
import com.pridalio.android.gamebase.analyticslistener.MessageCallback
import com.pridalio.android.gamebase.analyticslistener.PurchaseCallback
import com.pridalio.android.gamebase.analyticslistener.UserDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt
import com.pridalio.android.gamebase.analyticsrequest.GamebaseBaseInfo
import com.pridalio.android.gamebase.analyticsrequest.PurchaseCompleteRequest
import com.pridalio.android.gamebase.analyticsrequest.SetGameUserDataRequest
import com.pridalio.android.gamebase.analyticsrequest.SetLevelUpDataRequest
import com.pridalio.android.gamebase.authcallback.AuthCallback
import com.pridalio.android.gamebase.socket.SocketConnection
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import com.pridalio.android.gamebase.websocket2.WebSocketRequest
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean

internal class GamebaseAnalytics(private val socket: GamebaseWebSocket) :
    BaseLaunchingInfoListener(), AuthCallback, AuthTokenListener, PurchaseListener {
    /**
     * Drops the socket connection argument, so subclasses and anonymous callbacks see only the
     * response and the error.
     */
    internal abstract class RequestCallback : ResponseCallback {
        override fun onResponse(
            webSocket: SocketConnection,
            response: GamebaseResponse?,
            error: GamebaseException?
        ) {
            onRequestComplete(response, error)
        }

        abstract fun onRequestComplete(response: GamebaseResponse?, error: GamebaseException?)
    }

    /**
     * The two checks are independent. A transport error and an unsuccessful response are each
     * logged, and nothing is rethrown or retried.
     */
    internal class SetGameUserDataCallback : RequestCallback() {
        override fun onRequestComplete(response: GamebaseResponse?, error: GamebaseException?) {
            if (error != null) {
                Logger.w(TAG_GAMEBASE_ANALYTICS, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG_GAMEBASE_ANALYTICS, error.toString())
            }

            if (response != null && !response.isSuccessful) {
                Logger.w(TAG_GAMEBASE_ANALYTICS, "RequestCompleteSetGameUserData is failed.")
                Logger.w(TAG_GAMEBASE_ANALYTICS, response.errorMessage)
            }
        }
    }

    /**
     * Same logging as SetGameUserDataCallback, for level-up requests.
     */
    internal class SetLevelUpDataCallback : RequestCallback() {
        override fun onRequestComplete(response: GamebaseResponse?, error: GamebaseException?) {
            if (error != null) {
                Logger.w(TAG_GAMEBASE_ANALYTICS, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG_GAMEBASE_ANALYTICS, error.toString())
            }

            if (response != null && !response.isSuccessful) {
                Logger.w(TAG_GAMEBASE_ANALYTICS, "RequestCompleteSetLevelUpData is failed.")
                Logger.w(TAG_GAMEBASE_ANALYTICS, response.errorMessage)
            }
        }
    }

    /**
     * Same logging as SetGameUserDataCallback, for purchase completion requests.
     */
    internal class PurchaseCompleteCallback : RequestCallback() {
        override fun onRequestComplete(response: GamebaseResponse?, error: GamebaseException?) {
            if (error != null) {
                Logger.w(TAG_GAMEBASE_ANALYTICS, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG_GAMEBASE_ANALYTICS, error.toString())
            }

            if (response != null && !response.isSuccessful) {
                Logger.w(TAG_GAMEBASE_ANALYTICS, "RequestCompleteSendPurchaseComplete is failed.")
                Logger.w(TAG_GAMEBASE_ANALYTICS, response.errorMessage)
            }
        }
    }

    /**
     * Set by the first initialize. Every public request method and onAuthToken read it before
     * touching baseInfo.
     */
    private val initialized: AtomicBoolean = AtomicBoolean(false)
    /**
     * lateinit: reading it before initialize would throw, which is why callers check initialized
     * first.
     */
    private lateinit var baseInfo: GamebaseBaseInfo
    /**
     * A copy-on-write set lets the notify loops walk a snapshot while listeners are added or
     * removed, and it ignores a listener added twice.
     */
    private val listeners: MutableSet<GamebaseAnalyticsListener> =
        CopyOnWriteArraySet()
    /**
     * The cached data shared by all three request kinds. It is null until the first user data or
     * level-up call, and null again after a user switch.
     */
    private var gameUserData: GameUserData? = null
    /**
     * False means the next merge or level-up replaces gameUserData instead of updating it. A user
     * switch resets it together with the data.
     */
    private val userDataSet: AtomicBoolean = AtomicBoolean(false)

    /**
     * Shared result sinks. Precondition errors and every socket result reach these before any
     * listener is notified.
     */
    @JvmField
    val gameUserDataCallback: RequestCallback = SetGameUserDataCallback()
    @JvmField
    val levelUpDataCallback: RequestCallback = SetLevelUpDataCallback()
    @JvmField
    val purchaseCallback: RequestCallback = PurchaseCompleteCallback()

    fun initialize(configuration: GamebaseConfiguration) {
        val appId = configuration.appId
        val appVersion = configuration.appVersion
        val serverApiVersion = configuration.serverApiVersion

        // Initializing again is allowed. The new baseInfo instance carries over the user id and
        // tokens from the previous one, so a token for another user is still seen as a switch.
        if (!initialized.compareAndSet(false, true)) {
            Logger.d(
                TAG_GAMEBASE_ANALYTICS,
                "GamebaseAnalytics was already initialized. Initialize again."
            )
        }

        // Read before replacement so the fields can be copied over. On the first call previous is
        // null and all four fields start null.
        val previous = if (::baseInfo.isInitialized) baseInfo else null
        baseInfo = GamebaseBaseInfo(appId, appVersion, serverApiVersion).apply {
            userId = previous?.userId
            accessToken = previous?.accessToken
            idpAccessToken = previous?.idpAccessToken
            idpRefreshToken = previous?.idpRefreshToken
        }
    }

    override fun onAuthToken(
        authToken: AuthToken,
        idpAccessToken: String?,
        idpRefreshToken: String?
    ) {
        if (!initialized.get()) {
            return
        }

        // A switch is only seen when an id is already stored. For example, stored "A" and incoming
        // "B" clears the data and sends "B != A". With no stored id, the incoming one is just
        // saved.
        if (!baseInfo.userId.isNullOrEmpty() && authToken.userId != baseInfo.userId) {
            // Same lock as mergeGameUserData and applyLevelUpData, so a clear cannot interleave
            // with a merge.
            synchronized(this) {
                gameUserData = null
                userDataSet.set(false)
            }

            notifyUserIdChange(authToken.userId + " != " + baseInfo.userId)
        }

        // Written even when the user is unchanged, so a refreshed access token replaces the old
        // one.
        baseInfo.userId = authToken.userId
        baseInfo.accessToken = authToken.accessToken

        // Both IdP tokens are overwritten, and a null argument clears the stored value.
        baseInfo.idpAccessToken = idpAccessToken
        baseInfo.idpRefreshToken = idpRefreshToken
    }

    fun addListener(listener: GamebaseAnalyticsListener) {
        listeners.add(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /** This module sends no report of its own. */
    @Suppress("UNUSED_PARAMETER")
    fun setInternalReport(report: GamebaseInternalReport) {
    }

    /**
     * Read without the lock that guards the writes.
     */
    fun getGameUserData(): GameUserData? {
        return gameUserData
    }

    fun setGameUserData(userData: GameUserData) {
        Logger.d(TAG_GAMEBASE_ANALYTICS, "setGameUserData called.")

        // A failed precondition reaches only the shared callback. Listeners are not notified and
        // nothing is sent.
        if (!initialized.get()) {
            val error: GamebaseException =
                GamebaseError.newError(DOMAIN_GAMEBASE_ANALYTICS, 1)
            gameUserDataCallback.onRequestComplete(null, error)
            return
        }

        if (baseInfo.userId == null) {
            val error: GamebaseException =
                GamebaseError.newError(DOMAIN_GAMEBASE_ANALYTICS, 2)
            gameUserDataCallback.onRequestComplete(null, error)
            return
        }

        // Merged before sending, so the request carries all data collected since the last user
        // switch, not just this call's fields.
        val merged = mergeGameUserData(userData)

        val request = SetGameUserDataRequest(
            gameUserData = merged,
            baseInfo = baseInfo
        )

        sendRequest(request, object : RequestCallback() {
            override fun onRequestComplete(
                response: GamebaseResponse?,
                error: GamebaseException?
            ) {
                gameUserDataCallback.onRequestComplete(response, error)
                // Listeners get the cached data as it is when the response arrives, not the
                // instance that was sent.
                notifyGameUserData(getGameUserData()?.userLevel, getGameUserData(), error)
            }
        })
    }

    fun setLevelUpData(levelUpData: LevelUpData) {
        Logger.d(TAG_GAMEBASE_ANALYTICS, "setLevelUpData called.")

        if (!initialized.get()) {
            val error: GamebaseException =
                GamebaseError.newError(DOMAIN_GAMEBASE_ANALYTICS, 1)
            levelUpDataCallback.onRequestComplete(null, error)
            return
        }

        if (baseInfo.userId == null) {
            val error: GamebaseException =
                GamebaseError.newError(DOMAIN_GAMEBASE_ANALYTICS, 2)
            levelUpDataCallback.onRequestComplete(null, error)
            return
        }

        // Either creates data holding only this level or sets the level on the cached data.
        val applied = applyLevelUpData(levelUpData)

        val request = SetLevelUpDataRequest(
            levelUpData = levelUpData,
            gameUserData = applied,
            baseInfo = baseInfo
        )

        sendRequest(request, object : RequestCallback() {
            override fun onRequestComplete(
                response: GamebaseResponse?,
                error: GamebaseException?
            ) {
                levelUpDataCallback.onRequestComplete(response, error)
                // Listeners get the LevelUpData passed in, along with the level read from the
                // cache at completion.
                notifyLevelUpData(getGameUserData()?.userLevel, levelUpData, error)
            }
        })
    }

    fun removeListener(listener: GamebaseAnalyticsListener) {
        listeners.remove(listener)
    }

    override fun onPurchaseCompleted(
        marketCode: String,
        purchasableReceipt: PurchasableReceipt
    ) {
        // Only the receipt's paymentSeq is forwarded. The rest of the receipt is not sent.
        completePurchase(marketCode, purchasableReceipt.paymentSeq)
    }

    fun completePurchase(marketCode: String, paymentSeq: String) {
        Logger.d(TAG_GAMEBASE_ANALYTICS, "completePurchase called.($marketCode)")

        if (!initialized.get()) {
            val error: GamebaseException =
                GamebaseError.newError(DOMAIN_GAMEBASE_ANALYTICS, 1)
            purchaseCallback.onRequestComplete(null, error)
            return
        }

        if (baseInfo.userId == null) {
            val error: GamebaseException =
                GamebaseError.newError(DOMAIN_GAMEBASE_ANALYTICS, 2)
            purchaseCallback.onRequestComplete(null, error)
            return
        }

        // userData is null when no user data or level-up has been set for the current user.
        val request = PurchaseCompleteRequest(
            paymentSeq = paymentSeq,
            userData = getGameUserData(),
            baseInfo = baseInfo
        )

        sendRequest(request, object : RequestCallback() {
            override fun onRequestComplete(
                response: GamebaseResponse?,
                error: GamebaseException?
            ) {
                purchaseCallback.onRequestComplete(response, error)

                // FailureCallback listeners are called for every completion, whatever the outcome.
                // error is null unless the socket reported one.
                notifyPurchaseComplete(getGameUserData()?.userLevel, paymentSeq, error)
            }
        })
    }

    override fun onIapPurchase(
        iapAppkey: String,
        marketCode: String,
        signTime: Long?,
        keyHash: String?,
        certificationId: String?,
        lastPurchaseData: PurchasableReceipt?,
        error: GamebaseException?
    ) {
        // Listeners get the raw purchase outcome first. A completion request follows only when
        // there is a receipt and no error.
        notifyPurchase(
            iapAppkey, marketCode, signTime, keyHash, certificationId, lastPurchaseData,
            getGameUserData()?.userLevel, error
        )

        if (lastPurchaseData != null && error == null) {
            completePurchase(marketCode, lastPurchaseData.paymentSeq)
        }
    }

    /**
     * Launching info updates are ignored here.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    private fun sendRequest(request: WebSocketRequest, callback: ResponseCallback) {
        // Converts the socket's callback into the ResponseCallback interface the request methods
        // build.
        socket.request(request) { webSocket, response, error ->
            callback.onResponse(
                webSocket, response, error
            )
        }
    }

    // The first data received replaces the stored value; later data is merged into it.
    // The lock, also held where a user switch clears the data, keeps the flag and the data in
    // step: exactly one caller replaces the data and every later caller merges into it.
    @Synchronized
    private fun mergeGameUserData(newData: GameUserData): GameUserData {
        if (!userDataSet.getAndSet(true)) {
            gameUserData = newData
            return newData
        }

        // The !! depends on gameUserData being set whenever the flag is true. Both change under
        // this object's lock. The cached instance is returned after mergeWith, so the request and
        // the cache hold the same object.
        return gameUserData!!.also { it.mergeWith(newData) }
    }

    /**
     * Example: with no data yet, level 5 creates and caches GameUserData(5). If cached data has
     * level 3, its level becomes 5 and its other fields stay.
     */
    @Synchronized
    private fun applyLevelUpData(levelUpData: LevelUpData): GameUserData {
        if (!userDataSet.getAndSet(true)) {
            return GameUserData(levelUpData.userLevel).also { gameUserData = it }
        }

        return gameUserData!!.also { it.userLevel = levelUpData.userLevel }
    }

    /**
     * Each notify loop checks listeners by type. A listener that implements several callback
     * interfaces gets every event that matches.
     */
    private fun notifyUserIdChange(message: String) {
        for (listener in listeners) {
            if (listener is MessageCallback) {
                listener.onResult(message)
            }
        }
    }

    private fun notifyPurchase(
        iapAppkey: String,
        marketCode: String, signTime: Long?,
        keyHash: String?, certificationId: String?,
        lastPurchaseData: PurchasableReceipt?,
        userLevel: Int?, error: GamebaseException?
    ) {
        for (listener in listeners) {
            if (listener is PurchaseCallback) {
                listener.onPurchase(
                    iapAppkey,
                    marketCode,
                    signTime,
                    keyHash,
                    certificationId,
                    lastPurchaseData,
                    userLevel,
                    error
                )
            }
        }
    }

    private fun notifyGameUserData(userLevel: Int?, userData: GameUserData?, error: GamebaseException?) {
        for (listener in listeners) {
            if (listener is UserDataCallback) {
                listener.onUserData(userLevel, userData, error)
            }
        }
    }

    private fun notifyLevelUpData(userLevel: Int?, data: LevelUpData?, error: GamebaseException?) {
        for (listener in listeners) {
            if (listener is LevelUpCallback) {
                listener.onLevelUp(userLevel, data, error)
            }
        }
    }

    private fun notifyPurchaseComplete(userLevel: Int?, paymentSeq: String, error: GamebaseException?) {
        for (listener in listeners) {
            if (listener is FailureCallback) {
                listener.onFailure(userLevel, paymentSeq, error)
            }
        }
    }

    companion object {
        private const val TAG_GAMEBASE_ANALYTICS = "GamebaseAnalytics"
        /**
         * Error domain for codes 1 and 2 from the request precondition checks.
         */
        private const val DOMAIN_GAMEBASE_ANALYTICS = "com.pridalio.android.gamebase.GamebaseAnalytics"
    }
}
