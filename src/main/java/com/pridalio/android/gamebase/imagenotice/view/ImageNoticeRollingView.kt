package com.pridalio.android.gamebase.imagenotice.view

import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.View
import android.webkit.WebView
import com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.support.ImageNoticeViewConfigs
import com.pridalio.android.gamebase.imagenotice.util.addNextPopupTime
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support2.ConvertUtils
import com.pridalio.android.gamebase.support2.ImageNoticeRegistry
import com.pridalio.android.gamebase.support2.NextPopupTimeInfo
import com.pridalio.android.gamebase.util2.WindowSizeUtil
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Rolling Image Notice
 */
internal class ImageNoticeRollingView(
    private val activity: Activity,
    private val sessionIndex: Long,
    private val backgroundColor: Int,
    private val imageNoticeInfo: ImageNoticeInfo,
    private val onCloseImageNotice: (GamebaseException?) -> Unit
) : ImageNoticeView {

    /**
     * Per-session settings looked up by sessionIndex; they supply the timeout and whether custom
     * click schemes close the notice automatically.
     */
    private val configuration: ImageNoticeConfiguration = ImageNoticeRegistry.getConfiguration(sessionIndex)
    private val autoCloseByCustomScheme = configuration.isAutoCloseByCustomScheme
    private val footerHeight = imageNoticeInfo.footerHeight

    /**
     * Computed once at construction from the window at that moment; later resizes go through the
     * listener's calculateSize instead.
     */
    private val size = calculateSize(activity, footerHeight)
    private val width by lazy {
        size.first
    }
    private val height by lazy {
        size.second
    }
    /**
     * Lazy because webViewListener and timeoutJob are declared below; built eagerly here, it would
     * read them before their initializers have run.
     */
    private val popupConfiguration by lazy {
        ImageNoticeViewConfigs.createPopupConfiguration(width, height, backgroundColor, webViewListener, timeoutJob)
    }
    private val webViewConfiguration = ImageNoticeViewConfigs.createWebViewConfiguration()
    /**
     * Fixed at first use with the orientation at that time; onOrientationChanged derives a new URL
     * from it rather than changing it.
     */
    private val url by lazy {
        imageNoticeInfo.address + "&orientation=" + ConvertUtils.orientationName(activity.resources.configuration.orientation)
    }
    /**
     * Its callback switches to the main dispatcher before closing; show() cancels this job once
     * the web view reports its close.
     */
    private val timeoutJob: Job = createWebViewTimeoutJob(
        configuration.timeoutMs,
        "com.pridalio.android.gamebase.imagenotice.view.ImageNoticeRollingView",
        ::closeImageNoticesWithMainDispatcher
    )

    private val webViewListener = object : GamebasePopupWebView.WebViewListener {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // not used
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            // not used
        }

        // Returning true marks the URL as handled by this code; null or unmatched URLs return
        // false and are left to the web view.
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d(
                LOG_TAG,
                "shouldOverrideUrlLoading($url)"
            )
            if (url == null) {
                return false
            }

            val uri = CustomUri(url)
            val queryParams = uri.queryParams
            // The id parameter is taken out of the query parameters before the URI is compared
            // with the fixed scheme URIs below, and it is passed on only for the click case.
            val rollingImageNoticeId: String? = queryParams.remove("id")
            return when (uri) {
                // gamebase://dismiss
                CustomUri("gamebase://dismiss") -> {
                    hide()
                    true
                }
                // gamebase://imagenotice?action=nevershowtoday
                CustomUri("gamebase://imagenotice?action=nevershowtoday") -> {
                    handleNeverShowToday()
                }
                // gamebase://imagenotice?action=click
                CustomUri("gamebase://imagenotice?action=click") -> {
                    handleClickScheme(rollingImageNoticeId?.toLongOrNull())
                }
                else -> {
                    false
                }
            }
        }

        // Stores the notice id with its next popup time under the ROLLING type, then closes the
        // web view.
        private fun handleNeverShowToday(): Boolean {
            addNextPopupTime(
                noticeType,
                NextPopupTimeInfo(imageNoticeInfo.rollingImageNoticeId, imageNoticeInfo.nextPopupTimeMillis)
            )
            hide()
            return true
        }

        // A null or unparsable id, or one that matches no page, ends here with true, so the link
        // is swallowed without any action.
        private fun handleClickScheme(rollingImageNoticeId: Long?): Boolean {
            Logger.d(LOG_TAG, "onClickScheme : $rollingImageNoticeId")
            val targetImage = imageNoticeInfo.pageList.firstOrNull {
                // null check
                rollingImageNoticeId?.let { id ->
                    return@firstOrNull it.imageNoticeId == id
                }
                return@firstOrNull false
            } ?: return true
            val clickScheme = targetImage.clickScheme
            // An empty scheme is also treated as handled with no action.
            if (clickScheme.isNullOrEmpty()) {
                return true
            }
            when (targetImage.clickType) {
                "openUrl" -> {
                    ImageNoticeViewConfigs.openClickScheme(activity, clickScheme, LOG_TAG)
                }
                "custom" -> {
                    // Gets closeImageNotice as its callback; whether it is used depends on
                    // autoCloseByCustomScheme.
                    ImageNoticeViewConfigs.completeImageNotice(
                        sessionIndex,
                        clickScheme,
                        autoCloseByCustomScheme,
                        ::closeImageNotice
                    )
                }
                else -> {
                }
            }
            return true
        }

        override fun onOrientationChanged(view: WebView?, orientation: Int) {
            // Replaces the existing orientation query parameter with OkHttp's builder, so other
            // parameters in the address are kept.
            val urlBuilder = url.toHttpUrlOrNull()
                ?.newBuilder()
                ?.setQueryParameter("orientation", ConvertUtils.orientationName(orientation))
            val newUrl = urlBuilder?.build()
                ?.toUrl()
                .toString()
            Logger.d(LOG_TAG, "onOrientationChanged : loadUrl($newUrl)")
            view?.loadUrl(newUrl)
        }

        override fun calculateSize(backgroundView: View?, popupView: View?): Pair<Int, Int> {
            // Resolves to the outer calculateSize(Activity, Int); the two views passed in do not
            // affect the result.
            val (width, height) = calculateSize(activity, footerHeight)
            Logger.d(LOG_TAG, "re-calculated size: ($width, $height)")
            return Pair(width, height)
        }
    }

    /**
     * The content area has a 3:4 width-to-height ratio, with the footer added below it, and is
     * capped at 450 dp on its shorter side and at 80% of the window width and 90% of its height.
     * For example, in portrait with a 1080x2000 px window, 450 dp at 1350 px and a 150 px footer:
     * maxW 864, maxH 1800, so width 864 and height 864*4/3+150 = 1302, which fits.
     */
    private fun calculateSize(activity: Activity, footerHeight: Int): Pair<Int, Int> {
        val windowSize = WindowSizeUtil.getWindowSize(activity)
        val footerHeightPx = ConvertUtils.dpToPx(activity, footerHeight)
        val boundedMaxSize = 450
        val boundedMaxSizeF = ConvertUtils.dpToPx(activity, boundedMaxSize)

        val maxContentWidth = 0.8f * windowSize.x
        val maxContentHeight = 0.9f * windowSize.y
        val (desiredWidth, desiredHeight) = if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val decisiveWidth = if (maxContentWidth > boundedMaxSizeF) boundedMaxSizeF else maxContentWidth
            Pair(decisiveWidth, decisiveWidth * (4f / 3f) + footerHeightPx)
        } else {
            val decisiveHeight = if (maxContentHeight > boundedMaxSizeF) boundedMaxSizeF else maxContentHeight
            Pair((decisiveHeight - footerHeightPx) * (4f / 3f), decisiveHeight)
        }

        val finalWidth: Float
        val finalHeight: Float
        if (activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // If the height is too tall, it is clamped to maxH and the width is derived from the
            // content height, (maxH - footer) * 0.75, to keep the 3:4 content ratio.
            if (desiredHeight > maxContentHeight) {
                finalWidth = (maxContentHeight - footerHeightPx) * 0.75f
                finalHeight = maxContentHeight
            } else {
                finalWidth = desiredWidth
                finalHeight = desiredHeight
            }
        } else {
            // In landscape the height decides first; if the width it implies is too wide, the
            // width is clamped and the height is rebuilt as 0.75 * width plus the footer.
            if (desiredWidth > maxContentWidth) {
                finalWidth = maxContentWidth
                finalHeight = 0.75f * maxContentWidth + footerHeightPx
            } else {
                finalWidth = desiredWidth
                finalHeight = desiredHeight
            }
        }
        Logger.d(LOG_TAG, "screen size = (${windowSize.x}, ${windowSize.y})")
        Logger.d(LOG_TAG, "footerHeight = ($footerHeightPx)")
        Logger.d(LOG_TAG, "size = (${finalWidth.toInt()}, ${finalHeight.toInt()})")

        // The pixel results are converted back with pxToDp before they reach the popup
        // configuration.
        return Pair(ConvertUtils.pxToDp(finalWidth, activity), ConvertUtils.pxToDp(finalHeight, activity))
    }

    /**
     * Hides whatever notice is registered as current for the session, which need not be this
     * instance, then unregisters the session with the given exception.
     */
    private fun closeImageNotice(exception: GamebaseException?) {
        ImageNoticeRegistry.getCurrentImageNotice(sessionIndex)?.hide()
        ImageNoticeRegistry.unregister(sessionIndex, exception)
    }

    /**
     * The timeout callback can run off the main thread, so the close, which touches the web view,
     * is posted to Dispatchers.Main.
     */
    private fun closeImageNoticesWithMainDispatcher(exception: GamebaseException?) {
        CoroutineLauncher.launch {
            withContext(Dispatchers.Main) { closeImageNotice(exception) }
        }
    }

    /**
     * Only closes the web view; registry cleanup happens through closeImageNotice or the close
     * callback passed in show().
     */
    override fun hide() {
        GamebaseCoreWebViewStaticWrapper.closeWebView(activity)
    }

    override fun show() {
        // Must come before the web view opens so that closeImageNotice can find this view as the
        // session's current notice.
        ImageNoticeRegistry.putCurrentImageNotice(sessionIndex, this)
        GamebaseCoreWebViewStaticWrapper.showWebViewWithPopup(
            activity,
            url,
            webViewConfiguration,
            popupConfiguration,
            BackPressAction.ALWAYS_CLOSE,
            { exception ->
                timeoutJob.cancel()
                onCloseImageNotice(exception)
            },
            null,
            null
        )
    }

    override val noticeType: ImageNoticeType
        get() = ImageNoticeType.ROLLING

    companion object {
        private const val LOG_TAG = "ImageNoticeRollingView"
    }
}
