/*
 * Builds and runs a popup inside the activity. The view itself is the dimmed full-window
 * background, and popupLayout holds the WebView, an optional progress bar and an optional close
 * button. popupLayout is resized from the window size whenever the background's size changes. show
 * attaches the view, starts a timeout job and loads the url, and onPageFinished cancels the
 * timeout. The back key, outside taps, the close button, custom-scheme urls and main-frame HTTP
 * errors all end in close, which runs once and reports to the close callback.
 */
package com.pridalio.android.gamebase.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.Configuration
import android.graphics.Bitmap
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.util2.WindowSizeUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt

/**
 * A web view shown as a popup over the activity's content: a dimmed background filling the
 * window, the web view in its middle, sized by the popup configuration, and an optional floating
 * close button. The close callback is called once, with null or the error that closed it.
 */
@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class GamebasePopupWebView(
    private val activity: Activity,
    private val url: String,
    private val configuration: GamebaseWebViewConfiguration?,
    private val popupConfiguration: WebViewPopupConfiguration,
    private val backPressAction: BackPressAction,
    var closeEventCallback: GamebaseCallback?,
    private val schemeList: List<String>?,
    private val schemeCallback: GamebaseDataCallback<String?>?,
) : FrameLayout(activity) {

    /**
     * Optional hooks from the popup configuration. shouldOverrideUrlLoading returning true skips
     * the scheme check in handleUrl.
     */
    interface WebViewListener {
        fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?)
        fun onPageFinished(view: WebView?, url: String?)
        fun onOrientationChanged(view: WebView?, orientation: Int)
        fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean

        /** The popup size in dp for the current window, or null to keep the configured one. */
        fun calculateSize(backgroundView: View?, popupView: View?): Pair<Int, Int>?
    }

    /**
     * Set by the first close, so later calls return at once and the view is removed and the
     * callback fired only once.
     */
    var isClosed = false
        private set

    /** Time the first page may take before the popup closes with error 7002. */
    val timeout: Long = DEFAULT_TIMEOUT_MS

    val webView = WebView(activity)
    private val popupLayout = FrameLayout(activity)
    private val progressBar = ProgressBar(activity)
    private val listener = popupConfiguration.webViewListener
    private var timeoutJob: Job? = null
    private var orientation = activity.resources.configuration.orientation

    init {
        setBackgroundColor(popupConfiguration.dimmedBackgroundColor)
        // Clickable and focusable so that taps on the dim area and the back key reach this view.
        // Focusable-in-touch-mode is what lets requestFocus in show succeed.
        isClickable = true
        isFocusableInTouchMode = true
        setOnClickListener { if (popupConfiguration.closeOnTouchOutside) close(null) }
        // Consumes both back-key events but acts only on key up. onBackPressed always returns
        // true, so even IGNORE swallows the key; other keys pass through.
        setOnKeyListener { _, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK && (event.action != KeyEvent.ACTION_UP || onBackPressed())
        }

        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // textZoom 100 keeps page text at its own size whatever the system font scale.
        if (configuration?.isFixedFontSize == true) webView.settings.textZoom = 100
        configuration?.let { webView.setBackgroundColor(it.backgroundColor) }
        webView.webViewClient = PopupWebViewClient()
        // Clickable so that taps inside the popup stop here and never reach the background's
        // close-on-outside-touch listener.
        popupLayout.isClickable = true
        popupLayout.addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        if (popupConfiguration.showProgressOnLoading) {
            popupLayout.addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        } else {
            progressBar.visibility = View.GONE
        }
        if (popupConfiguration.floatingCloseButtonEnabled) {
            // Size and margin are configured dp converted to pixels. The margin is set on all
            // sides, so it offsets the button from whichever corner the position's gravity picks.
            val size = WindowSizeUtil.dpToPixels(popupConfiguration.floatingCloseButtonSizeDp, activity)
            val offset = WindowSizeUtil.dpToPixels(popupConfiguration.floatingCloseButtonOffsetDp, activity)
            val button = ImageView(activity)
            button.setImageResource(popupConfiguration.floatingCloseButtonImageResource)
            button.setOnClickListener { close(null) }
            popupLayout.addView(button, LayoutParams(size, size, popupConfiguration.floatingCloseButtonPosition.gravity).apply {
                setMargins(offset, offset, offset, offset)
            })
        }
        addView(popupLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addOnAttachStateChangeListener(AttachStateListener(this))
        // Only real size changes of this full-window view trigger a resize. The new params are
        // posted so they are set after the current layout pass rather than inside it. Resizing
        // popupLayout does not change this view's size, so it does not loop.
        addOnLayoutChangeListener { _, l, t, r, b, ol, ot, or, ob ->
            if (r - l != or - ol || b - t != ob - ot) post { applyPopupSize(r - l, b - t) }
        }
    }

    /** Adds the popup over the activity's content and starts loading the url. */
    fun show() {
        // Attached before requestFocus, which can only focus a view that is in the window, so the
        // key listener gets the back key.
        activity.addContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        requestFocus()
        // A custom job from the configuration is started and used as the timeout; otherwise a
        // main-thread coroutine runs runWithTimeout. Either way, onPageFinished and close cancel
        // it.
        timeoutJob = popupConfiguration.customTimeoutJob?.also { it.start() }
            ?: MainScope().launch(Dispatchers.Main) { runWithTimeout() }
        webView.loadUrl(url)
    }

    /**
     * The popup size in pixels for a window of the given size. Rule 1 takes the configured dp,
     * any other rule the configured ratios of the window; MATCH_PARENT and sizes larger than the
     * window give the window's size. The listener's size, when it gives one, replaces the
     * configured dp.
     */
    fun calculatePopupSize(parentWidth: Int, parentHeight: Int): Pair<Int, Int> {
        // The listener's dp pair only matters under rule 1; the ratio rules ignore it.
        val sizeDp = listener?.calculateSize(this, popupLayout)
            ?: Pair(popupConfiguration.widthDp, popupConfiguration.heightDp)
        fun side(dp: Int, ratio: Float, parent: Int): Int = when {
            popupConfiguration.calcRule != 1 -> (parent * ratio).roundToInt()
            dp < 0 -> parent
            else -> WindowSizeUtil.dpToPixels(dp, activity)
        }.coerceIn(0, parent)
        // Under a ratio rule, widthRatio 0.8 on a 1080 px window gives 864, and heightRatio 1.5 on
        // 1920 gives 2880, clamped to 1920. Rule 1 with -1 dp gives the full side, and a negative
        // ratio clamps to 0.
        return Pair(
            side(sizeDp.first, popupConfiguration.widthRatio, parentWidth),
            side(sizeDp.second, popupConfiguration.heightRatio, parentHeight),
        )
    }

    private fun applyPopupSize(parentWidth: Int, parentHeight: Int) {
        val (width, height) = calculatePopupSize(parentWidth, parentHeight)
        popupLayout.layoutParams = LayoutParams(width, height, Gravity.CENTER)
    }

    /** Applies the back-press action; returns true when the key is consumed. */
    fun onBackPressed(): Boolean {
        when (backPressAction) {
            // Each press steps back one page while history exists and closes only from the first
            // page.
            BackPressAction.GO_BACK_OR_CLOSE -> if (webView.canGoBack()) webView.goBack() else close(null)
            BackPressAction.ALWAYS_CLOSE -> close(null)
            BackPressAction.IGNORE -> {}
        }
        return true
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation
            listener?.onOrientationChanged(webView, orientation)
        }
    }

    /** The first page has loaded: the timeout no longer applies. */
    fun onPageFinished() {
        // Cancelling here keeps a first page that did finish from being closed later as a timeout.
        timeoutJob?.cancel()
        progressBar.visibility = View.GONE
    }

    fun handleError(exception: GamebaseException) {
        Logger.w(TAG, "handleError: $exception")
        close(exception)
    }

    /** Removes the popup and calls the close callback with the exception (null when closed normally). */
    fun close(exception: GamebaseException?) {
        if (isClosed) return
        isClosed = true
        timeoutJob?.cancel()
        (parent as? ViewGroup)?.removeView(this)
        // The WebView is destroyed only after this view has left its parent; with no parent the
        // removal is skipped.
        webView.destroy()
        // An error close hands this view and the exception to DismissCloseCallback. A normal close
        // calls the callback itself and then clears it.
        if (exception != null) {
            DismissCloseCallback(this, exception).invoke()
        } else {
            closeEventCallback?.onCallback(null)
            closeEventCallback = null
        }
    }

    private inner class PopupWebViewClient : WebViewClient() {
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            listener?.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            onPageFinishedAction()
            listener?.onPageFinished(view, url)
        }

        override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            handleUrl(view, request?.url?.toString())

        override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
            // Only main-frame responses close the popup, so failed images or scripts are ignored.
            // A null response puts "HTTP null" in the message.
            if (popupConfiguration.closeOnHttpError && request?.isForMainFrame == true) {
                handleError(GamebaseError.newErrorWithAppendMessage(DOMAIN, 7999, "HTTP ${errorResponse?.statusCode}"))
            }
        }
    }

    /** The listener decides first; then a url starting with one of the schemes goes to the scheme callback. */
    fun handleUrl(view: WebView?, url: String?): Boolean {
        // A listener that handles the url returns true, and the url is then neither loaded nor
        // sent to the scheme callback.
        if (listener?.shouldOverrideUrlLoading(view, url) == true) return true
        if (WebViewActivity.matchesScheme(url, schemeList)) {
            schemeCallback?.onCallback(url, null)
            // A null configuration counts as auto close; only an explicit false keeps the popup
            // open.
            if (configuration?.isAutoCloseByCustomScheme != false) close(null)
            return true
        }
        return false
    }

    companion object {
        private const val TAG = "GamebasePopupWebView"
        private const val DOMAIN = "com.pridalio.android.gamebase.webview.GamebasePopupWebView"
        const val DEFAULT_TIMEOUT_MS = 30_000L
    }
}
