/*
 * Opens a community web page in a floating popup WebView and returns the close result through a
 * callback. openCommunity claims the single-popup flag, then suspends on requestCommunityURL. That
 * method either returns configuration.forcedURL as it is, or first issues a short-term ticket when
 * a user id is given and then calls buildCommunityURL. buildCommunityURL adds device and SDK
 * system info, the ticket fields and the caller's extra parameters to the base URL as a query. The
 * popup is sized by calculateCommunitySize, and onCommunityClosed clears the flag when it is
 * dismissed, so a later open can go ahead.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.analyticsimpl.ContactUrlHelper
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.ticket.suspendIssueShortTermTicket
import com.pridalio.android.gamebase.util.runOnUiThread
import com.pridalio.android.gamebase.util2.UrlQueryUtil
import com.pridalio.android.gamebase.support2.ConvertUtils
import com.pridalio.android.gamebase.util2.WindowSizeUtil
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration
import com.pridalio.android.gamebase.webview.WebViewPopupFloatingCloseButtonPosition
import java.io.UnsupportedEncodingException
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import org.json.JSONObject

class GamebaseCommunity(private val webSocket: GamebaseWebSocket) : BaseLaunchingInfoListener() {


    /**
     * Guards against opening a second community popup. It is set when an open passes the check,
     * and reset when the URL request fails and in onCommunityClosed, so failed requests never
     * leave it set.
     */
    private val webViewShown = AtomicBoolean(false)


    /**
     * Base URL that requestCommunityURL passes to buildCommunityURL. When it is null or empty and
     * no forcedURL is set, the request ends with error 6931.
     */
    private var communityUrl: String? = null

    /**
     * Holds page-level settings only, a white background and no navigation bar. Popup size and the
     * close button are set in createPopupConfiguration.
     */
    private fun createWebViewConfiguration(): GamebaseWebViewConfiguration {
        return GamebaseWebViewConfiguration.newBuilder()
            .setStyle(1)
            .setBackgroundColor(
                Color.WHITE
            )
            .setNavigationBarVisible(false)
            .build()
    }

    private fun createPopupConfiguration(
        activity: Activity,
        dimmedBackgroundColor: Int
    ): WebViewPopupConfiguration {
        // The decor view size is in pixels, and the popup builder takes dp, so both sides go
        // through ConvertUtils.pxToDp below.
        val communitySize = calculateCommunitySize(
            WindowSizeUtil.getDecorViewSize(
                activity
            )
        )
        val communityWidth = communitySize.first
        val communityHeight = communitySize.second

        return WebViewPopupConfiguration.newBuilder()
            .setCalcRule(1)
            .setWidthDp(
                ConvertUtils.pxToDp(
                    communityWidth,
                    activity
                )
            )
            .setHeightDp(
                ConvertUtils.pxToDp(
                    communityHeight,
                    activity
                )
            )
            .setDimmedBackgroundColor(dimmedBackgroundColor)
            .enableFloatingCloseButton(true)
            .setFloatingCloseButtonImageResource(R.drawable.gamebase_community_close_button_image)
            .setFloatingCloseButtonPosition(WebViewPopupFloatingCloseButtonPosition.TOP_RIGHT)
            .setFloatingCloseButtonSizeDp(24)
            .setFloatingCloseButtonOffsetDp(8)
            .setWebViewListener(object : GamebasePopupWebView.WebViewListener {
                // Page start and finish need no handling here. Only orientation changes and
                // resizing do anything.
                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {
                }

                override fun onPageFinished(
                    view: WebView?,
                    url: String?
                ) {
                }

                override fun onOrientationChanged(
                    view: WebView?,
                    orientation: Int
                ) {
                    Logger.v(
                        TAG,
                        "onOrientationChanged($orientation)"
                    )
                    // The page reloads on each orientation change, while the popup's new size
                    // comes from calculateSize.
                    view?.reload()
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView?,
                    url: String?
                ): Boolean {
                    return false
                }

                override fun calculateSize(
                    backgroundView: View?,
                    windowView: View?
                ): Pair<Int, Int>? {
                    // Returns null when either view is missing. Otherwise it recomputes the size
                    // from the current decor view, so the popup follows rotation and window
                    // changes with the same rules as its first layout.
                    if (backgroundView != null && windowView != null) {
                        val communitySize = calculateCommunitySize(
                            WindowSizeUtil.getDecorViewSize(
                                activity
                            )
                        )
                        val communityWidth = communitySize.first
                        val communityHeight = communitySize.second
                        Logger.v(
                            TAG,
                            "re-calculated size: ($communityWidth, $communityHeight)"
                        )
                        return Pair(
                            ConvertUtils.pxToDp(
                                communityWidth, activity
                            ),
                            ConvertUtils.pxToDp(
                                communityHeight, activity
                            )
                        )
                    }
                    return null
                }
            })
            .build()
    }

    /**
     * Registered as the popup's close callback in openCommunity, with a null exception for a
     * normal close.
     */
    private fun onCommunityClosed(
        onCloseCallback: GamebaseCallback,
        exception: GamebaseException?
    ) {
        // The flag is cleared before the caller is told, so an openCommunity started from inside
        // onCloseCallback does not fail with 6933.
        webViewShown.set(false)
        Logger.w(
            TAG,
            "Close community view" + if (exception == null) " : succeeded" else " : $exception"
        )
        // Each close result, success or error, is delivered on the UI thread.
        runOnUiThread { onCloseCallback.onCallback(exception) }
    }


    /**
     * Returns URL-encoded values keyed by query name. storeCode is left out when it is null.
     * extraData is added only when it is non-null and non-empty, serialized to JSON first and then
     * encoded. osCode comes from the GamebaseSystemInfo singleton rather than the argument.
     */
    @Throws(UnsupportedEncodingException::class)
    fun buildSystemInfoParams(
        gamebaseSystemInfo: GamebaseSystemInfo,
        configuration: CommunityConfiguration? = null
    ): HashMap<String, String> {
        val params = HashMap<String, String>()

        val storeCode = gamebaseSystemInfo.storeCode
        if (storeCode != null) {
            params["storeCode"] =
                ContactUrlHelper.encodeUrlComponent(storeCode)
        }

        params["clientVersion"] =
            ContactUrlHelper.encodeUrlComponent(gamebaseSystemInfo.appVersion.toString())
        params["sdkVersion"] = ContactUrlHelper.encodeUrlComponent(
            gamebaseSystemInfo.sdkVersion
        )
        params["deviceModel"] = ContactUrlHelper.encodeUrlComponent(
            gamebaseSystemInfo.deviceModel
        )
        params["osVersion"] = ContactUrlHelper.encodeUrlComponent(
            gamebaseSystemInfo.osVersion
        )
        params["deviceCountryCode"] = ContactUrlHelper.encodeUrlComponent(
            gamebaseSystemInfo.countryCodeOfDevice
        )
        params["usimCountryCode"] = ContactUrlHelper.encodeUrlComponent(
            gamebaseSystemInfo.countryCodeOfUSIM
        )
        params["osCode"] = ContactUrlHelper.encodeUrlComponent(
            GamebaseSystemInfo.getInstance().osCodeForGamebaseServer
        )

        val extraData = configuration?.extraData

        // The null-safe check with "?: false" treats a missing extraData like an empty one, so no
        // "extraData" key is written.
        if (extraData?.isNotEmpty() ?: false) {
            params["extraData"] = ContactUrlHelper.encodeUrlComponent(
                JsonUtil.toJson(
                    extraData
                )
            )
        }
        return params
    }

    // Fits a 1.85 : 1 view into 80% of the screen side that limits it.
    fun calculateCommunitySize(
        screenSize: Pair<Int, Int>
    ): Pair<Float, Float> {
        // Landscape 1920x1080 has a ratio of 1.78, below 1.85, giving 1536 x 830.3. Landscape
        // 2400x1080 has a ratio of 2.22, giving a height of 864 and a width of 1598.4. The
        // portrait cases mirror these, so 1080x1920 gives 830.3 x 1536.
        val width = screenSize.first.toFloat()
        val height = screenSize.second.toFloat()
        val result: Pair<Float, Float>

        // A square screen takes the portrait branch. With a ratio of 1, it gets a height of 0.8h
        // and a width of 0.432h. A zero width gives an infinite or NaN ratio, which fails the
        // less-than test and lands in Case4 as 0 x 0.
        if (width > height) {
            // landscape
            Logger.v(
                TAG,
                "Landscape mode"
            )
            if (width / height < 1.85f
            ) {
                Logger.v(
                    TAG,
                    "Case1. 가로모드(width가 더 길다) + 가로 비율이 짧음 : 가로 기준"
                )
                val communityWidth = 0.8f * width
                // 0.5405405 is 1/1.85, so the height is the width divided by 1.85.
                val communityHeight = 0.5405405f * communityWidth
                result = Pair(communityWidth, communityHeight)
            } else {
                Logger.v(
                    TAG,
                    "Case2. 가로모드(width가 더 길다) + 세로 비율이 짧음 : 세로 기준"
                )
                val communityHeight = 0.8f * height
                val communityWidth = 1.85f * communityHeight
                result = Pair(communityWidth, communityHeight)
            }
        } else {
            // portrait
            Logger.v(
                TAG,
                "Portrait mode"
            )
            if (height / width < 1.85f
            ) {
                Logger.v(
                    TAG,
                    "Case3. 세로모드(height가 더 길다) + 세로 비율이 짧음 : 세로 기준"
                )
                val communityHeight = 0.8f * height
                val communityWidth = 0.5405405f * communityHeight
                result = Pair(communityWidth, communityHeight)
            } else {
                Logger.v(
                    TAG,
                    "Case4. 세로모드(height가 더 길다) + 가로 비율이 짧음 : 가로 기준"
                )
                val communityWidth = 0.8f * width
                val communityHeight = 1.85f * communityWidth
                result = Pair(communityWidth, communityHeight)
            }
        }
        Logger.v(
            TAG,
            "Community size : (" + result.first
                    + " / " + width + ", " + result.second + " / " + height + ")"
        )
        return result
    }

    /**
     * 1. 티켓 발급 요청
     * 2. SystemInfo 가져옴
     * 3. 커뮤니티 URL 생성
     * 4. 웹뷰 띄우기
     */
    fun openCommunity(
        activity: Activity,
        userId: String? = null,
        configuration: CommunityConfiguration,
        onCloseCallback: GamebaseCallback
    ) {
        // The whole open runs in one launched coroutine, so this method returns at once. Every
        // outcome, including refusals and errors, reaches the caller only through onCloseCallback.
        CoroutineLauncher.helper.launch("GamebaseCommunity.openCommunity") {
                // compareAndSet lets exactly one concurrent caller claim the popup. Later callers
                // get error 6933 until onCommunityClosed or a failure path below resets the flag.
                if (!webViewShown.compareAndSet(false, true)) {
                    Logger.w(TAG, "Close community view : " +
                            "Gamebase Community WebView is already shown. Try to make and show it again. " +
                            "The multiple web views are not allowed."
                    )
                    runOnUiThread {
                        onCloseCallback.onCallback(
                            GamebaseError.newErrorWithAppendMessage(
                                "com.pridalio.android.gamebase.GamebaseCommunity",
                                6933,
                                "Gamebase Community WebView is already shown. Try to make and show it again. " +
                                        "The multiple web views are not allowed."
                            )
                        )
                    }
                    return@launch
                }

                // Turns the callback-based requestCommunityURL into a suspending call. The
                // coroutine resumes once with the URL and error pair, whichever thread delivers
                // it.
                val (communityUrl, error) = suspendCoroutine<Pair<String?, GamebaseException?>> { continuation ->
                    requestCommunityURL(userId, configuration) { url: String?, e: GamebaseException? ->
                        continuation.resume(Pair(url, e))
                    }
                }

                // url 발급되지 않음.
                if (GamebaseErrors.isFailure(error)) {
                    // Without this reset, a failed request would leave the flag set and every
                    // later openCommunity would be refused with 6933.
                    webViewShown.set(false)
                    Logger.w(TAG, "Close community view : $error")
                    runOnUiThread {
                        onCloseCallback.onCallback(error)
                    }
                    return@launch
                }

                // A request can succeed and still yield no URL, for example when forcedURL is the
                // only source and it is empty, so this is checked separately and reported as 6931.
                if (communityUrl.isNullOrEmpty()) {
                    val gamebaseException = GamebaseException(
                        "com.pridalio.android.gamebase.GamebaseCommunity",
                        6931,
                        "Community URL is empty!"
                    )
                    webViewShown.set(false)
                    Logger.w(
                        TAG,
                        "Close community view : $gamebaseException"
                    )
                    runOnUiThread {
                        onCloseCallback.onCallback(
                            gamebaseException
                        )
                    }
                    return@launch
                }

                // From here the flag stays set until the popup closes.
                // BackPressAction.GO_BACK_OR_CLOSE makes the back key navigate the page history
                // before it closes the popup.
                val webViewConfiguration = createWebViewConfiguration()
                val popupConfiguration = createPopupConfiguration(
                    activity,
                    configuration.backgroundColor
                )
                GamebaseCoreWebViewStaticWrapper.showWebViewWithPopup(
                    activity,
                    communityUrl,
                    webViewConfiguration,
                    popupConfiguration,
                    BackPressAction.GO_BACK_OR_CLOSE,
                    { e ->
                        onCommunityClosed(
                            onCloseCallback,
                            e
                        )
                    },
                    null,
                    null
                )
            }
    }

    /**
     * Calls the callback once per request. A non-empty forcedURL skips the ticket and query
     * building entirely and is returned unchanged.
     */
    fun requestCommunityURL(
        userId: String? = null,
        configuration: CommunityConfiguration,
        callback: GamebaseDataCallback<String>
    ) {
        Logger.d(TAG, "requestCommunityURL($configuration)")
        CoroutineLauncher.helper.launch("GamebaseCommunity.requestCommunityURL") {
                // This forced-URL callback is called directly in the coroutine, while the ticket
                // failure below goes through runOnUiThread.
                if (configuration.forcedURL?.isNotEmpty() ?: false) {
                    callback.onCallback(
                        configuration.forcedURL,
                        null
                    )
                    return@launch
                }

                val params: MutableMap<String, String> = HashMap()

                // Without a user id, no ticket is requested, and the URL carries only system info
                // and configured parameters.
                if (!userId.isNullOrEmpty()) {

                    // Requests a ticket with the purpose "OpenCommunity". That same purpose string
                    // is also sent as the "purpose" query value below.
                    val (ticket, error) = suspendIssueShortTermTicket(
                        webSocket,
                        ShortTermsTicketRequestInfo(
                            userId,
                            "OpenCommunity",
                            10
                        )
                    )
                    // 티켓발급 과정에서 실패 시 콜백.
                    if (GamebaseErrors.isFailure(error)) {
                        Logger.d(
                            TAG,
                            "Community URL error : $error"
                        )
                        runOnUiThread {
                            callback.onCallback(
                                null,
                                GamebaseError.newError(
                                    "com.pridalio.android.gamebase.GamebaseCommunity",
                                    6932,
                                    error
                                )
                            )
                        }
                        return@launch
                    }

                    // Only reached when the ticket call did not fail. ticket, purpose and userId
                    // are then passed to buildCommunityURL as additional parameters.
                    params["ticket"] = ticket!!
                    params["purpose"] = "OpenCommunity"
                    params["userId"] = userId
                }

                buildCommunityURL(
                    communityUrl,
                    configuration,
                    params
                ) { url, e -> callback.onCallback(url, e) }
            }
    }

    /**
     * Checks the base URL synchronously and reports a missing URL directly on the caller's thread.
     * The query is assembled in a launched coroutine, and that result is delivered with
     * runOnUiThread.
     */
    fun buildCommunityURL(
        communityUrl: String?,
        configuration: CommunityConfiguration,
        additionalParams: Map<String, String>,
        callback: GamebaseDataCallback<String>
    ) {
        // additionalURL is appended only when both parts are non-null. For example, "/community"
        // plus "/notice" gives "/community/notice". A null base stays null even if additionalURL
        // is set.
        val finalCommunityURL = configuration.additionalURL?.let { communityUrl?.plus(it) } ?: communityUrl
        if (finalCommunityURL.isNullOrEmpty()) {
            Logger.w(
                TAG, "Community URL error : " +
                        "LaunchingInfo is null or the 'Community URL' is not set on Gamebase console."
            )
            callback.onCallback(
                null,
                GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseCommunity",
                    6931,
                    "LaunchingInfo is null or the 'Community URL' is not set on Gamebase console."
                )
            )
            return
        }

        CoroutineLauncher.helper.launch("GamebaseCommunity.requestCommunityURLInternal") {
                val systemInfo = GamebaseSystemInfo.getInstance()
                val urlParams = buildSystemInfoParams(
                    systemInfo, configuration
                )
                // The order of puts decides which value wins on a shared key. System info comes
                // first, then the ticket fields, then configuration.additionalParameters, so a
                // configured parameter can replace a system-info or ticket value of the same name.
                urlParams.putAll(additionalParams)
                val additionalParameters = configuration.additionalParameters
                val validParams: MutableMap<String, String> =
                    LinkedHashMap()
                // Entries with an empty key are dropped, because they would produce a query pair
                // with no name.
                for ((key, value) in additionalParameters) {
                    if (key.isNotEmpty()) {
                        validParams[key] = value
                    }
                }
                // Both key and value are URL-encoded here, matching the encoded system-info values
                // already in urlParams.
                val encodedParams: Collection<Pair<String, String>> = validParams.entries
                    .map { (key, value) ->
                        Pair(
                            ContactUrlHelper.encodeUrlComponent(key),
                            ContactUrlHelper.encodeUrlComponent(
                                value
                            )
                        )
                    }
                urlParams.putAll(encodedParams)
                val requestUrl = UrlQueryUtil.appendQuery(
                    finalCommunityURL,
                    UrlQueryUtil.buildQueryString(urlParams)
                )
                // The query holds the ticket and user id, so only the base URL is logged.
                Logger.d(
                    TAG,
                    "Community URL : $finalCommunityURL"
                )
                // An over-long URL is only reported through reportInternal with its length. The
                // same URL is still returned to the caller below.
                if (requestUrl.length > 7446) {
                    reportInternal(
                        "GamebaseCommunity.requestCommunityURLInternal",
                        "Request URL is too long.",
                        null,
                        JSONObject()
                            .put("URL", requestUrl)
                            .put("length", requestUrl.length)
                    )
                }
                runOnUiThread {
                    callback.onCallback(
                        requestUrl,
                        null
                    )
                }
            }
    }

    /**
     * Launching info updates are ignored, and no state in this class changes when they arrive.
     */
    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {}

    companion object {
        private const val TAG = "GamebaseCommunity"
    }
}
