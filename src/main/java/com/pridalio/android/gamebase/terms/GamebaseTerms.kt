/*
 * Handles terms agreement. It decides whether the terms web view must appear, opens it as a popup,
 * reads the agreement from a custom-scheme redirect, and sends the chosen terms to the server over
 * the web socket. Launching info supplies the terms URL and the show flag, and a successful update
 * clears that flag. Sequence, version and update payload sit in atomic fields. Without a user ID
 * they go to preferences and are sent later from onAuthToken, once a token carrying a user ID
 * arrives.
 */
package com.pridalio.android.gamebase.terms

import android.app.Activity
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.auth.data.AuthToken
import com.pridalio.android.gamebase.authcallback.AuthCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.socket.SocketConnection
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support.Result
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent
import com.pridalio.android.gamebase.responsecallback.BaseCallback
import com.pridalio.android.gamebase.termslistener.TermsUpdateListener
import com.pridalio.android.gamebase.termsrequest.QueryTermsRequest
import com.pridalio.android.gamebase.termsrequest.UpdateTermsRequest
import com.pridalio.android.gamebase.termsutil.TermsUtil
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.net.URI
import java.util.concurrent.CopyOnWriteArraySet
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * The optional initial values seed the atomic fields. A non-null payload also sets pendingUpdate,
 * and that changes how requestUpdateTerms handles a failed send: it clears preferences and
 * notifies listeners instead of keeping the data for a retry.
 */
class GamebaseTerms constructor(
    private val socket: GamebaseWebSocket,
    initialTermsSeq: Int? = null,
    initialTermsVersion: String? = null,
    initialTermsUpdatePayload: String? = null
) : BaseLaunchingInfoListener(), AuthCallback {
    /**
     * Set only from launching info. A null or empty value makes showTermsView fail with error
     * 2001.
     */
    private val termsUrl = AtomicReference<String?>(null)
    /**
     * -1 means no sequence is held. requestUpdateTerms resets the value to -1 after a successful
     * send.
     */
    private val termsSeq = AtomicReference<Int>(-1)
    private val termsVersion = AtomicReference<String?>(null)
    /**
     * JSON text of the last applied payload. While it is non-null, onAuthToken sends it again, so
     * a successful send sets it back to null to stop repeats.
     */
    private val termsUpdatePayload = AtomicReference<String?>(null)
    /**
     * Copy-on-write, so notifyListeners can iterate while other threads add or remove listeners.
     */
    private val listeners = CopyOnWriteArraySet<BaseCallback>()
    /**
     * Set only by constructor restore and cleared once an update is sent or its failure has been
     * reported.
     */
    private val pendingUpdate = AtomicBoolean(false)
    /**
     * Taken from launching info, then changed by the agreement redirect's showtermsflag value and
     * cleared by a successful update.
     */
    private val showTermsFlag = AtomicBoolean(false)
    /**
     * Guards against a second popup. It is set before the web view opens and cleared only in
     * onTermsViewClosed.
     */
    private val webViewShown = AtomicBoolean(false)
    /**
     * Blocks overlapping updateTerms calls until onRequestFinished runs, whether the request
     * succeeds or fails.
     */
    private val updateInProgress = AtomicBoolean(false)

    /**
     * A null argument leaves the field at its default, so termsSeq stays -1 and no update is
     * marked pending.
     */
    init {
        if (initialTermsSeq != null) {
            termsSeq.set(initialTermsSeq)
        }
        if (initialTermsVersion != null) {
            termsVersion.set(initialTermsVersion)
        }
        if (initialTermsUpdatePayload != null) {
            termsUpdatePayload.set(initialTermsUpdatePayload)
            pendingUpdate.set(true)
        }
    }

    fun addListener(listener: BaseCallback) {
        listeners.add(listener)
    }

    fun removeListener(listener: BaseCallback) {
        listeners.remove(listener)
    }

    fun clearListeners() {
        listeners.clear()
    }

    /** This module sends no report of its own. */
    @Suppress("UNUSED_PARAMETER")
    fun setInternalReport(report: GamebaseInternalReport) {
    }

    /**
     * True when launching info or the last redirect says the terms still need agreement.
     */
    internal val isTermsRequired: Boolean
        get() = showTermsFlag.get()

    val isTermsViewShown: Boolean
        get() = webViewShown.get()

    /**
     * Force wins over the automatic flag. With force=false and auto=true the result is true, and
     * with force=true it is always true.
     */
    private fun resolveShowRequired(auto: Boolean, force: Boolean) = (if (force) {
        true
    } else auto)

    /**
     * Builds the JSON handed to showTermsView callers. With agreePush null the result is only
     * {"isTermsUIOpened":false}, for example.
     */
    private fun createTermsResult(
        termsUIOpened: Boolean,
        agreePush: String?
    ): GamebaseDataContainer {
        val resultJson = JSONObject()
        resultJson.put(TERMS_RESULT_IS_TERMS_UI_OPENED, termsUIOpened)

        if (agreePush != null) {
            resultJson.put(TERMS_RESULT_AGREE_PUSH, agreePush)

            // The partial result JSON is fed back to PushConfiguration.from. When that yields a
            // configuration, its three values are nested under pushConfiguration; a null return
            // adds nothing.
            PushConfiguration.from(
                GamebaseDataContainer(
                    resultJson.toString()
                )
            )?.let {
                val pushConfiguration = JSONObject()
                pushConfiguration.put(PUSH_CONFIGURATION_PUSH_ENABLED, it.pushEnabled)
                pushConfiguration.put(PUSH_CONFIGURATION_AD_AGREEMENT, it.adAgreement)
                pushConfiguration.put(PUSH_CONFIGURATION_AD_AGREEMENT_NIGHT, it.adAgreementNight)
                resultJson.put(
                    TERMS_RESULT_PUSH_CONFIGURATION,
                    pushConfiguration
                )
            }
        }

        return GamebaseDataContainer(resultJson.toString())
    }

    fun showTermsView(
        activity: Activity,
        termsConfiguration: GamebaseTermsConfiguration?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?
    ) {
        Logger.d(TAG, "showTermsView")

        // Shows the view when launching info still requires agreement, or when the caller forces
        // it through the configuration.
        val showRequired = resolveShowRequired(
            isTermsRequired,
            termsConfiguration != null && termsConfiguration.isForceShow
        )
        // A user who has already agreed gets a success result with isTermsUIOpened false, and no
        // view opens.
        if (!showRequired) {
            // Just close terms without error.
            Logger.d(TAG, "Close terms view. Already agreed.")
            callback?.onCallback(createTermsResult(false, null), null)
            return
        }

        // Checks run in this order: need, then URL, then an already open view. Each failure
        // reports through the callback and returns before webViewShown is touched.
        val url = termsUrl.get()
        if (url.isNullOrEmpty()) {
            val errorMessage = "'showTermsFlag' is false or\n" +
                    "'launchingInfo' is null or\n" +
                    "the 'termsUrl' is not exist in " +
                    "'launching.app.termsService'."

            Logger.w(TAG, "Terms URL error : $errorMessage")
            callback?.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(
                    TERMS,
                    2001, errorMessage
                )
            )
            return
        }

        if (webViewShown.get()) {
            val errorMessage = "Gamebase Terms WebView is already shown. " +
                    "Try to make and show it again. " +
                    "The multiple web views are not allowed."

            Logger.w(TAG, "Close terms view : $errorMessage")
            callback?.onCallback(
                null, GamebaseError.newErrorWithAppendMessage(
                    TERMS,
                    6925,
                    errorMessage
                )
            )
            return
        }
        // Set before the popup opens so that a call made while it is opening also gets error 6925.
        webViewShown.set(true)

        // Only redirects whose URL starts with this scheme reach onAgreeRedirect.
        val schemeFilter = listOf(TERMS_SCHEME)

        val popupConfig: WebViewPopupConfiguration = WebViewPopupConfiguration.newBuilder()
            .setCalcRule(1)
            .setWidthDp(TERMS_WEB_VIEW_DEFAULT_WIDTH)
            .setHeightDp(TERMS_WEB_VIEW_DEFAULT_HEIGHT)
            .build()

        // Auto-close by custom scheme is off, so the scheme redirect alone does not close the
        // view. onTermsCloseRedirect closes it only after the agreement has been applied.
        val config: GamebaseWebViewConfiguration = GamebaseWebViewConfiguration.newBuilder()
            .setStyle(1)
            .setBackgroundColor(0)
            .setNavigationBarVisible(false)
            .enableFixedFontSize(termsConfiguration?.isFixedFontSize ?: false)
            .enableAutoCloseByCustomScheme(false)
            .build()

        // BackPressAction.IGNORE keeps the back key from closing the popup. The close callback
        // resets webViewShown, and the redirect callback drives the agreement flow.
        GamebaseCoreWebViewStaticWrapper.showWebViewWithPopup(
            activity,
            termsUrl.get()!!,
            config,
            popupConfig,
            BackPressAction.IGNORE,
            { e -> onTermsViewClosed(callback, this, e) },
            schemeFilter,
            { redirectUrl, e -> onAgreeRedirect(TERMS_SCHEME_AGREED, this, callback, activity, redirectUrl, e) }
        )
    }

    /**
     * Runs whenever the popup closes. A failure goes to the caller, but in every case webViewShown
     * is cleared so the view can be opened again.
     */
    private fun onTermsViewClosed(
        callback: GamebaseDataCallback<GamebaseDataContainer>?,
        terms: GamebaseTerms,
        e: GamebaseException?
    ) {
        if (GamebaseErrors.isFailure(e)) {
            callback?.onCallback(null, e)
        }
        terms.webViewShown.set(false)
    }

    /**
     * Ignores errors, empty URLs and any scheme URL that does not start with the agreed-terms
     * prefix, so the view stays open for those.
     */
    private fun onAgreeRedirect(
        schemeAgreedTerms: String,
        terms: GamebaseTerms,
        callback: GamebaseDataCallback<GamebaseDataContainer>?,
        activity: Activity,
        redirectUrl: String?,
        e: GamebaseException?
    ) {
        if (!GamebaseErrors.isSuccess(e)) return

        if (redirectUrl.isNullOrEmpty()) return

        if (redirectUrl.startsWith(schemeAgreedTerms)) {
            try {
                val queryString = URI(redirectUrl).query
                val items = queryString.split("&").map { q ->
                    val kv = q.split("=")
                    Pair(kv[0], kv[1])
                }

                val agreePush = items.firstOrNull {
                    it.first == TERMS_QUERY_KEY_AGREE_PUSH
                }?.second

                val showTermsFlag = items.firstOrNull {
                    it.first == TERMS_QUERY_KEY_SHOW_TERMS_FLAG
                }?.second

                // A missing termsseq becomes -1. A non-numeric value throws NumberFormatException
                // and ends up in the catch.
                val termsSeq = items.firstOrNull {
                    it.first == TERMS_QUERY_KEY_TERMS_SEQ
                }?.second?.toInt() ?: -1

                val termsVersion = items.firstOrNull {
                    it.first == TERMS_QUERY_KEY_TERMS_VERSION
                }?.second ?: ""

                // A missing queryterms item falls back to "{}", so contents is an empty JSON
                // object rather than a parse error.
                val queryTerms = items.firstOrNull {
                    it.first == TERMS_QUERY_KEY_TERMS
                }?.second?.let {
                    TermsUtil.decode(it)
                } ?: JSONObject().toString()

                val contents = JSONObject(queryTerms)

                Logger.v(TAG, "agreePush : $agreePush")
                Logger.v(TAG, "showTermsFlag : $showTermsFlag")
                Logger.v(TAG, "termsSeq : $termsSeq")
                Logger.v(TAG, "termsVersion : $termsVersion")
                Logger.v(TAG, "queryTerms : $queryTerms")
                Logger.v(TAG, "contents : $contents")

                // Sends or stores the agreement first. The view is only closed and the caller only
                // answered inside this completion, once the result is known.
                terms.applyTerms(
                    termsSeq,
                    termsVersion,
                    contents
                ) {
                    onTermsCloseRedirect(
                        showTermsFlag,
                        terms,
                        agreePush,
                        callback,
                        activity,
                        it
                    )
                }
            } catch (e: Exception) {
                // When the exception occurs, do not close the terms view.
            }
        }
    }

    /**
     * Does nothing on failure, so the view stays open and the showTermsView callback is not
     * called.
     */
    private fun onTermsCloseRedirect(
        showTermsFlag: String?,
        terms: GamebaseTerms,
        agreePush: String?,
        callback: GamebaseDataCallback<GamebaseDataContainer>?,
        activity: Activity,
        e: GamebaseException?
    ) {
        // Only the exact strings "true" and "false" change the flag, and any other value leaves it
        // as it was. This runs after onUpdateTermsResult, so a "true" here re-enables a flag that
        // a successful update just cleared.
        if (GamebaseErrors.isSuccess(e)) {
            // true/false/null
            if (showTermsFlag == TERMS_QUERY_VALUE_TRUE) {
                terms.showTermsFlag.set(true)
            } else if (showTermsFlag == TERMS_QUERY_VALUE_FALSE) {
                terms.showTermsFlag.set(false)
            }

            val result: GamebaseDataContainer =
                createTermsResult(true, agreePush)
            Logger.v(TAG, "GamebaseDataContainer : $result")

            callback?.onCallback(
                result, null
            )
            // The caller is answered before the web view is asked to close, and the later close
            // callback then clears webViewShown.
            Gamebase.WebView.closeWebView(activity)
        }
    }

    /**
     * Runs on a coroutine for the current user. Only the "terms" string is taken from the response
     * JSON and handed to GamebaseQueryTermsResult.from.
     */
    fun queryTerms(callback: GamebaseDataCallback<GamebaseQueryTermsResult>?) {
        CoroutineLauncher.launch(
            "suspendQueryTermsRequest()"
        ) {
            val result = suspendQueryTerms(
                socket, Gamebase.getUserID()
            )
            if (result is Result.Success) {
                Logger.v(TAG, "suspendQueryTermsRequest() response : " + result.payload)
                val terms = try {
                    JSONObject(result.payload).getString(QUERY_TERMS_KEY_TERMS)
                } catch (e: JSONException) {
                    // A response without a "terms" string becomes error 6999, and return@launch
                    // skips the success callback.
                    callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(TERMS, 6999, "The 'terms' key is not exist in response."))
                    return@launch
                }
                Logger.v(TAG, "terms : $terms")
                callback?.onCallback(GamebaseQueryTermsResult.from(terms), null)
            } else if (result is Result.Failure) {
                callback?.onCallback(null, result.payload)
            }
        }
    }

    /**
     * Packs the caller's choices into {"contents":[{"termsContentSeq":…,"agreed":…}]} and passes
     * them to applyTerms.
     */
    fun updateTerms(
        termsSeqVal: Int,
        version: String,
        termsList: List<GamebaseTermsContent>,
        callback: GamebaseCallback?
    ) {
        // While an update is running, a second call fails at once with error 6924 and sends
        // nothing.
        if (updateInProgress.get()) {
            callback?.onCallback(
                GamebaseError.newError(TERMS, 6924)
            )
            return
        }
        updateInProgress.set(true)

        val payload = JSONObject()
        // If building the array throws, an empty contents array is sent instead of failing the
        // call.
        val contents = try {
            val jsonArray = JSONArray()
            for (content in termsList) {
                val json = JSONObject().apply {
                    put(TERMS_CONTENT_SEQ, content.termsContentSeq)
                    put(TERMS_CONTENT_AGREED, content.agreed)
                }
                jsonArray.put(json)
            }
            jsonArray
        } catch (e: Exception) {
            JSONArray()
        }
        payload.put(TERMS_CONTENTS, contents)

        applyTerms(termsSeqVal, version, payload) { e ->
            onRequestFinished(this, callback, e)
        }
    }

    /**
     * Clears the in-progress flag before the callback runs, so the callback can start another
     * updateTerms.
     */
    private fun onRequestFinished(
        terms: GamebaseTerms,
        callback: GamebaseCallback?,
        e: GamebaseException?
    ) {
        terms.updateInProgress.set(false)
        callback?.onCallback(e)
    }

    /**
     * Stores sequence, version and payload in the fields first. Both the offline branch and a
     * later onAuthToken read them back from there.
     */
    fun applyTerms(
        termsSeqVal: Int,
        version: String,
        payload: JSONObject,
        callback: GamebaseCallback?
    ) {
        termsSeq.set(termsSeqVal)
        termsVersion.set(version)
        termsUpdatePayload.set(payload.toString())

        val userId = Gamebase.getUserID()
        // Without a user ID nothing can be sent, so the values go to preferences and the callback
        // reports success at once. onAuthToken sends the stored payload once a user ID
        // arrives.
        if (userId.isNullOrEmpty()) {
            PreferencesUtil.put(
                PREF_KEY_TERMS_SEQUENCE,
                termsSeq.get()
            )
            PreferencesUtil.put(
                PREF_KEY_TERMS_VERSION,
                termsVersion.get()
            )
            PreferencesUtil.put(
                PREF_KEY_TERMS_UPDATE_PAYLOAD,
                termsUpdatePayload.get()
            )
            callback?.onCallback(null)
        } else {
            // Requires a non-empty user ID. The callback is wrapped so that a success also clears
            // showTermsFlag and stores the version.
            requestUpdateTerms(
                socket, termsSeqVal, Gamebase.getUserID(), payload
            ) { e -> onUpdateTermsResult(this, callback, e) }
        }
    }

    /**
     * On success the version is stored in preferences, and requestUpdateTerms later removes only
     * the sequence and payload keys. On failure neither the flag nor preferences change here.
     */
    private fun onUpdateTermsResult(
        terms: GamebaseTerms,
        callback: GamebaseCallback?,
        e: GamebaseException?
    ) {
        if (GamebaseErrors.isSuccess(e)) {
            terms.showTermsFlag.set(false)

            PreferencesUtil.put(
                PREF_KEY_TERMS_VERSION,
                terms.termsVersion.get()
            )
        }
        callback?.onCallback(e)
    }

    /**
     * Bridges the socket callback to a coroutine. Each branch resumes exactly once and then
     * returns, because resuming a continuation twice throws.
     */
    private class QueryTermsCallback(
        private val continuation: Continuation<Result<GamebaseException, String>>,
        private val request: QueryTermsRequest
    ) : ResponseCallback {
        override fun onResponse(
            conn: SocketConnection,
            response: GamebaseResponse?,
            error: GamebaseException?
        ) {
            Logger.v(TAG, "QueryTermsRequest() response : $response")

            // The checks run in order: transport error, missing response, server-side failure,
            // success. Only the last one yields a payload.
            if (GamebaseErrors.isFailure(error)) {
                continuation.resume(Result.failure(error))
                return
            }

            if (response == null) {
                continuation.resume(Result.failure(TermsUtil.webSocketError))
                return
            }

            if (!response.isSuccess) {
                continuation.resume(
                    Result.failure(
                        response.getError(
                            TERMS,
                            request.getApiId()
                        )
                    )
                )
                return
            }

            try {
                // The success payload is the whole response text, and queryTerms extracts the
                // "terms" key from it.
                continuation.resume(Result.success(response.toString()))
            } catch (e: Exception) {
                continuation.resume(
                    Result.failure(
                        GamebaseError.newErrorWithAppendMessage(
                            TERMS,
                            6999,
                            "The 'terms' key is not exist in response."
                        )
                    )
                )
            }
        }
    }

    /**
     * Suspends until QueryTermsCallback resumes, returning either the response text or an
     * exception wrapped in Result.
     */
    suspend fun suspendQueryTerms(
        socket: GamebaseWebSocket,
        userId: String?
    ): Result<GamebaseException, String> = suspendCoroutine { continuation ->
        Logger.v(TAG, "suspendQueryTermsRequest()")
        val request = QueryTermsRequest(
            userId
        )
        socket.request(request, QueryTermsCallback(continuation, request))
    }

    /**
     * Resumes with null for success or with the exception to report, following the same order of
     * checks as QueryTermsCallback.
     */
    private class UpdateTermsCallback(
        private val continuation: Continuation<GamebaseException?>,
        private val request: UpdateTermsRequest
    ) : ResponseCallback {
        override fun onResponse(
            conn: SocketConnection,
            response: GamebaseResponse?,
            error: GamebaseException?
        ) {
            Logger.v(TAG, "UpdateTermsRequest() response : $response")

            if (GamebaseErrors.isFailure(error)) {
                continuation.resume(error)
                return
            }

            if (response == null) {
                continuation.resume(TermsUtil.webSocketError)
                return
            }

            if (!response.isSuccess) {
                continuation.resume(
                    response.getError(
                        TERMS,
                        request.getApiId()
                    )
                )
                return
            }

            continuation.resume(null)
        }
    }

    /**
     * Suspends until UpdateTermsCallback resumes. A null return means the server accepted the
     * update.
     */
    suspend fun suspendUpdateTerms(
        socket: GamebaseWebSocket,
        termsSeqVal: Int,
        userId: String,
        payload: JSONObject
    ): GamebaseException? = suspendCoroutine { continuation ->
        Logger.v(TAG, "suspendUpdateTermsRequest($userId, $payload)")
        val request = UpdateTermsRequest(
            termsSeqVal,
            userId,
            payload
        )
        socket.request(request, UpdateTermsCallback(continuation, request))
    }

    /**
     * Launches its own coroutine. The callback runs before the preferences and fields are cleaned
     * up, so it still sees the sent sequence and payload in the fields.
     */
    fun requestUpdateTerms(
        webSocket: GamebaseWebSocket,
        termsSeqVal: Int,
        userId: String,
        payload: JSONObject,
        callback: GamebaseCallback? = null
    ) {
        CoroutineLauncher.launch(
            "requestUpdateTerms()"
        ) {
            val e = suspendUpdateTerms(
                webSocket, termsSeqVal, userId, payload
            )
            callback?.onCallback(e)

            // On success the stored sequence and payload are dropped so onAuthToken will not
            // resend them, while the version key is kept.
            if (GamebaseErrors.isSuccess(e)) {
                PreferencesUtil.remove(PREF_KEY_TERMS_SEQUENCE)
                PreferencesUtil.remove(PREF_KEY_TERMS_UPDATE_PAYLOAD)

                termsUpdatePayload.set(null)
                termsSeq.set(-1)
                pendingUpdate.set(false)
            } else if (pendingUpdate.get()) {
                PreferencesUtil.remove(PREF_KEY_TERMS_SEQUENCE)
                PreferencesUtil.remove(PREF_KEY_TERMS_VERSION)
                PreferencesUtil.remove(PREF_KEY_TERMS_UPDATE_PAYLOAD)

                pendingUpdate.set(false)

                notifyListeners(termsSeqVal, payload, e!!)
            }
        }
    }

    /**
     * Only listeners that implement TermsUpdateListener are called, and a null version is reported
     * as "".
     */
    private fun notifyListeners(termsSeqVal: Int, payload: JSONObject, e: GamebaseException) {
        val version = termsVersion.get() ?: ""
        listeners.filterIsInstance<TermsUpdateListener>().forEach {
            it.onResult(termsSeqVal, version, payload, e)
        }
    }

    /**
     * Each launching update overwrites both the URL and the need-to-show flag, including any value
     * the last redirect set.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
        termsUrl.set(launchingInfo.termsUrl)
        showTermsFlag.set(launchingInfo.showTermsFlag)
    }

    /**
     * Resends a stored payload once a token carries a user ID. With no payload held or an empty
     * user ID, nothing is sent.
     */
    override fun onAuthToken(authToken: AuthToken, lastToken: String?, launchingToken: String?) {
        val termsUpdatePayloadValue = termsUpdatePayload.get() ?: return
        val userId = authToken.userId
        if (userId.isNullOrEmpty()) {
            return
        }

        CoroutineLauncher.launch(
            "onAuthTokenUpdate()"
        ) {
            val payload = JSONObject(termsUpdatePayloadValue)
            // The sequence is read when the coroutine runs, not when the token arrived, so an
            // applyTerms call in between is picked up.
            val termsSeqValue: Int = termsSeq.get()
            // No callback is passed, so a failure reaches only the listeners, and only when
            // pendingUpdate is set.
            requestUpdateTerms(
                socket,
                termsSeqValue,
                userId,
                payload,
                null
            )
        }
    }

    companion object {
        private const val TAG = "GamebaseTerms"
        /**
         * Used as the error domain in every GamebaseError this class creates.
         */
        private const val TERMS = "com.pridalio.android.gamebase.terms.GamebaseTerms"

        private const val TERMS_SCHEME = "gamebase://"
        /**
         * Only a redirect that starts with this prefix counts as agreement. Other URLs under
         * TERMS_SCHEME are passed to onAgreeRedirect but ignored there.
         */
        private const val TERMS_SCHEME_AGREED = "gamebase://termsclose"

        /**
         * Popup size in dp, passed to setWidthDp and setHeightDp.
         */
        private const val TERMS_WEB_VIEW_DEFAULT_WIDTH = 340
        private const val TERMS_WEB_VIEW_DEFAULT_HEIGHT = 286

        /**
         * Query keys read from the agreement redirect URL in onAgreeRedirect.
         */
        private const val TERMS_QUERY_KEY_AGREE_PUSH = "agreepush"
        private const val TERMS_QUERY_KEY_SHOW_TERMS_FLAG = "showtermsflag"
        private const val TERMS_QUERY_KEY_TERMS_SEQ = "termsseq"
        private const val TERMS_QUERY_KEY_TERMS_VERSION = "termsversion"
        private const val TERMS_QUERY_KEY_TERMS = "queryterms"
        private const val TERMS_QUERY_VALUE_TRUE = "true"
        private const val TERMS_QUERY_VALUE_FALSE = "false"

        private const val QUERY_TERMS_KEY_TERMS = "terms"

        private const val TERMS_CONTENTS = "contents"
        private const val TERMS_CONTENT_SEQ = "termsContentSeq"
        private const val TERMS_CONTENT_AGREED = "agreed"

        /**
         * Preference keys for the values held while no user ID exists. The version key outlives a
         * successful send, while the other two are removed.
         */
        private const val PREF_KEY_TERMS_SEQUENCE = "terms_sequence"
        private const val PREF_KEY_TERMS_VERSION = "terms_version"
        private const val PREF_KEY_TERMS_UPDATE_PAYLOAD = "terms_update_payload"

        private const val TERMS_RESULT_IS_TERMS_UI_OPENED = "isTermsUIOpened"
        private const val TERMS_RESULT_AGREE_PUSH = "agreePush"
        private const val TERMS_RESULT_PUSH_CONFIGURATION = "pushConfiguration"

        private const val PUSH_CONFIGURATION_PUSH_ENABLED = "pushEnabled"
        private const val PUSH_CONFIGURATION_AD_AGREEMENT = "adAgreement"
        private const val PUSH_CONFIGURATION_AD_AGREEMENT_NIGHT = "adAgreementNight"
    }
}
