/*
 * Shows one image-notice page as a popup web view sized to fit the page's image, and handles the
 * custom scheme URLs the page navigates to. The popup size is computed once when the view is built
 * and again whenever the web view asks for it through calculateSize. The page URL carries an
 * orientation query parameter, which is rewritten on rotation. show registers this view in
 * ImageNoticeRegistry under sessionIndex before opening the popup; closeImageNotice later finds it
 * there, and the popup's close callback cancels the timeout job and reports the failure cause to
 * onCloseImageNotice.
 */
package com.pridalio.android.gamebase.imagenotice.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Point
import android.util.DisplayMetrics
import android.view.View
import android.webkit.WebView

import com.pridalio.android.gamebase.GamebaseCoreWebViewStaticWrapper
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.util.addNextPopupTime
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support2.ConvertUtils
import com.pridalio.android.gamebase.support2.ImageNoticeRegistry
import com.pridalio.android.gamebase.support2.NextPopupTimeInfo
import com.pridalio.android.gamebase.imagenotice.support.ImageNoticeViewConfigs
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.CustomUri
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

class ImageNoticePopupView(
    private val activity: Activity,
    private val sessionIndex: Long,
    private val currentPageInfo: ImageNoticeInfo.PageInfo,
    private val footerHeight: Int,
    private val nextPopupTimeMs: Long?,
    private val onCloseImageNotice: (failCause: GamebaseException?) -> Unit
) : ImageNoticeView {

    override val noticeType: ImageNoticeType
        get() = ImageNoticeType.POPUP

    /**
     * The configuration is read from the registry once per instance, so autoClose and the timeout
     * come from the session's settings at construction time.
     */
    private val configuration: ImageNoticeConfiguration = ImageNoticeRegistry.getConfiguration(sessionIndex)
    private val autoClose = configuration.isAutoCloseByCustomScheme()

    private val popupSize = calculatePopupSize(
        activity, currentPageInfo.imageInfo.width, currentPageInfo.imageInfo.height, footerHeight
    )
    private val width by lazy { popupSize.first }
    private val height by lazy { popupSize.second }
    /**
     * This is lazy because it reads webViewListener and webviewTimeoutJob, which are declared
     * further down; it is first touched in show, after every property has been initialized.
     */
    private val popupConfiguration: WebViewPopupConfiguration by lazy {
        ImageNoticeViewConfigs.createPopupConfiguration(width, height, 0, webViewListener, webviewTimeoutJob)
    }
    private val webViewConfiguration: GamebaseWebViewConfiguration = ImageNoticeViewConfigs.createWebViewConfiguration()
    /**
     * The orientation is appended with "&", so it becomes one more parameter after the query that
     * path already carries.
     */
    private val url: String by lazy {
        currentPageInfo.path + "&orientation=" +
            ConvertUtils.orientationName(activity.resources.configuration.orientation)
    }
    /**
     * When this job runs its action, closeImageNoticesWithMainDispatcher is the callback it is
     * given.
     */
    private val webviewTimeoutJob: Job = createWebViewTimeoutJob(
        configuration.timeoutMs,
        "com.pridalio.android.gamebase.imagenotice.view.ImageNoticePopupView",
        ::closeImageNoticesWithMainDispatcher
    )
    private val webViewListener = object : GamebasePopupWebView.WebViewListener {
        override fun onPageFinished(view: WebView?, url: String?) {
            // do nothing
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // do nothing
        }

        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            Logger.d(TAG, "shouldOverrideUrlLoading($url)")

            if (url == null) {
                return false
            }

            // Returning true marks the URL as handled so the web view does not load it; any other
            // URL returns false and loads normally.
            return when (CustomUri(url)) {
                CustomUri("gamebase://dismiss") -> {
                    hide()
                    true
                }

                CustomUri("gamebase://imagenotice?action=nevershowtoday") -> {
                    onNeverShowToday()
                }

                CustomUri("gamebase://imagenotice?action=click") -> {
                    onClickScheme()
                }

                else -> false
            }
        }

        override fun onOrientationChanged(view: WebView?, orientation: Int) {
            // setQueryParameter replaces the existing orientation value instead of adding a second
            // one.
            val newUrl = url.toHttpUrlOrNull()?.newBuilder()?.apply {
                setQueryParameter("orientation", ConvertUtils.orientationName(orientation))
            }?.build()?.toUrl().toString()

            Logger.d(TAG, "onOrientationChanged : loadUrl($newUrl)")
            view?.loadUrl(newUrl)
        }

        // The size is recomputed from the current display metrics, so after a rotation the popup
        // follows the new screen; it returns null when either layout is missing.
        override fun calculateSize(parentLayout: View?, popupLayout: View?): Pair<Int, Int>? {
            if (parentLayout == null || popupLayout == null) {
                Logger.d(TAG, "parentLayout or popupLayout null")
                return null
            }
            val (resizedWidth, resizedHeight) = calculatePopupSize(
                activity, currentPageInfo.imageInfo.width, currentPageInfo.imageInfo.height, footerHeight
            )
            Logger.d(TAG, "reCalculatePopupSizeDp() size: (${resizedWidth}, ${resizedHeight})")
            return Pair(first = resizedWidth, second = resizedHeight)
        }

        private fun onNeverShowToday(): Boolean {
            Logger.d(TAG, "imageNoticeId (${currentPageInfo.imageNoticeId} : $nextPopupTimeMs)")
            // The next-popup time is saved only when the notice has a real id and a nextPopupTimeMs. The
            // popup is hidden either way.
            if (currentPageInfo.imageNoticeId != -1L && nextPopupTimeMs != null) {
                addNextPopupTime(noticeType, NextPopupTimeInfo(id = currentPageInfo.imageNoticeId, nextTimeMs = nextPopupTimeMs))
            }

            hide()
            return true
        }

        private fun onClickScheme(): Boolean {
            // A missing or empty click scheme counts as handled and does nothing.
            if (currentPageInfo.clickScheme.isNullOrEmpty()) {
                return true
            }

            // "openUrl" opens the scheme, and "custom" passes it on with autoClose and
            // closeImageNotice as the close action. Any other clickType does nothing but still
            // returns true.
            when (currentPageInfo.clickType) {
                "openUrl" -> {
                    ImageNoticeViewConfigs.openClickScheme(activity, currentPageInfo.clickScheme, TAG)
                }

                "custom" -> {
                    ImageNoticeViewConfigs.completeImageNotice(sessionIndex, currentPageInfo.clickScheme, autoClose, this@ImageNoticePopupView::closeImageNotice)
                }
            }

            return true
        }
    }

    companion object {
        private const val TAG = "ImageNoticePopupView"
    }

    /**
     * The result is returned in dp. For example, with a 1080x1920 px screen and a footer of 0, the
     * box is 864x1728; an 800x600 image fits by width and gives 864x648 px before the dp
     * conversion.
     */
    private fun calculatePopupSize(
        activity: Activity,
        imageWidth: Int,
        imageHeight: Int,
        imageFooterHeight: Int
    ): Pair<Int, Int> {
        val minWidth = ConvertUtils.dpToPx(activity, 200) // dp
        val footerHeight = ConvertUtils.dpToPx(activity, imageFooterHeight).roundToInt()
        var width = imageWidth.toFloat()
        var height = imageHeight.toFloat()
        Logger.d(TAG, "imageInfo = ($width, $height).")
        Logger.d(TAG, "imageFooterHeight = ($imageFooterHeight).")

        // A zero or negative image dimension falls back to a 4:3 aspect ratio, so the divisions
        // below always have positive operands.
        if (imageWidth < 1 || imageHeight < 1) {
            Logger.w(TAG, "imageInfo = ($width, $height).\nResize image to 4:3.")
            width = 4F
            height = 3F
        }

        // Determine the popup size
        val displayMetrics = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screenSize = Point(displayMetrics.widthPixels, displayMetrics.heightPixels)
        val maxWidth = screenSize.x * 0.8F
        // The footer is taken out of the 90% height budget and added back to the returned height,
        // so the image and the footer together fit within that budget.
        val maxHeight = screenSize.y * 0.9F - footerHeight

        // If this is a landscape image
        var popupWidth: Float
        var popupHeight: Float

        // This cross-multiplied comparison checks whether the image is relatively wider than the
        // max box, without dividing. A tie is treated as width-bound.
        if (maxWidth * height <= maxHeight * width) {
            Logger.d(TAG, "landscape img")
            popupWidth = maxWidth
            popupHeight = (popupWidth * height) / width
        } else {
            Logger.d(TAG, "portrait img")
            popupHeight = maxHeight
            popupWidth = (popupHeight * width) / height
            // Only the height-bound case enforces a minimum width. For example, a 100x1000 image
            // in a 864x1728 box gives a width of 172.8; if 200 dp is 600 px, the width is raised
            // to 600 and the aspect ratio is no longer kept.
            if (popupWidth < minWidth) {
                Logger.d(
                    TAG,
                    "The calculated width($popupWidth) is smaller than limit($minWidth).\n" +
                        "To ensure a minimum area, the aspect ratio of the image will be different from what you want."
                )
                popupWidth = minWidth.toFloat()
            }
        }
        Logger.d(TAG, "size = (${popupWidth.toInt()}, ${(popupHeight + footerHeight).toInt()}).")
        return Pair(
            first = ConvertUtils.pxToDp(popupWidth, activity),
            second = ConvertUtils.pxToDp(popupHeight + footerHeight, activity)
        )
    }

    override fun show() {
        // Registering first lets closeImageNotice find this view through the registry while the
        // popup is open.
        ImageNoticeRegistry.putCurrentImageNotice(sessionIndex, this)
        // The close callback cancels the timeout job so it cannot fire after the popup has closed,
        // then passes the exception to onCloseImageNotice.
        GamebaseCoreWebViewStaticWrapper.showWebViewWithPopup(
            activity,
            url,
            webViewConfiguration,
            popupConfiguration,
            BackPressAction.ALWAYS_CLOSE,
            { exception ->
                webviewTimeoutJob.cancel()
                onCloseImageNotice.invoke(exception)
            },
            null,
            null
        )
    }

    /**
     * This is used by the dismiss and never-show-today schemes, and by closeImageNotice through
     * the registry.
     */
    override fun hide() {
        GamebaseCoreWebViewStaticWrapper.closeWebView(activity)
    }

    /**
     * This acts on the notice registered under sessionIndex, the session this popup belongs to.
     */
    private fun closeImageNotice(exception: GamebaseException?) {
        ImageNoticeRegistry.getCurrentImageNotice(sessionIndex)?.hide()
        // Unregistering runs even when no current notice was found, and it hands the exception on
        // to the registry.
        ImageNoticeRegistry.unregister(sessionIndex, exception)
    }

    /**
     * This is the timeout action. It launches a coroutine and switches to the main dispatcher,
     * because hiding the notice touches views.
     */
    private fun closeImageNoticesWithMainDispatcher(exception: GamebaseException) {
        CoroutineLauncher.launch {
            withContext(Dispatchers.Main) {
                closeImageNotice(exception)
            }
        }
    }
}
