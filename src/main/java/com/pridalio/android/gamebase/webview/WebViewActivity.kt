/*
 * Shows a url full screen in its own activity. The look and the url arrive as Intent extras built
 * by createIntent, and the callbacks arrive in a Session taken from pendingSession in onCreate.
 * Urls matching the session's schemes go to the scheme callback. File-chooser requests go to a
 * FileUploader, whose permission and picker results come back through onActivityResult. Finishing
 * the activity, from the close button, a scheme url or the back key, makes onDestroy call the
 * close callback once.
 */
package com.pridalio.android.gamebase.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebViewConfiguration
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.util2.WindowSizeUtil
import com.pridalio.android.gamebase.webview.chooser.FileUploaderFactory
import com.pridalio.android.gamebase.webview.chooser.REQUEST_CODE_PERMISSIONS
import com.pridalio.android.gamebase.webview.uploader.FileUploader

/**
 * Full-screen web view: an optional navigation bar (back, title, close) over a WebView. The url
 * and the look come as extras; the callbacks of the caller come through [Session]. The close
 * callback is called once, when the activity finishes.
 */
class WebViewActivity : Activity() {

    /**
     * Called by the uploader when the chooser is done, so the pending file callback is dropped.
     */
    interface FileUploadListener {
        fun onUploadFinished()
    }

    interface PermissionErrorListener {
        fun onPermissionError(permission: String)
    }

    /** What the caller gave that cannot travel in an Intent. */
    class Session(
        val configuration: GamebaseWebViewConfiguration?,
        val backPressAction: BackPressAction,
        var closeCallback: GamebaseCallback?,
        val schemeList: List<String>?,
        val schemeCallback: GamebaseDataCallback<String?>?,
    ) {
        /** The activity showing this session, once created. */
        var activity: WebViewActivity? = null
        /**
         * Set when the activity finishes, just before the close callback runs.
         */
        var isClosed = false
    }

    /**
     * Null when the activity started without a pending session. Scheme urls are then never
     * intercepted, and the back key acts as GO_BACK_OR_CLOSE.
     */
    private var session: Session? = null
    lateinit var webView: WebView
        private set
    private var uploader: FileUploader? = null
    /**
     * The file callback the WebView is waiting on; at most one is kept.
     */
    private var fileCallback: ValueCallback<Array<Uri>>? = null

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The pending session is taken once and cleared, so a later activity does not pick up the
        // same callbacks.
        session = pendingSession
        pendingSession = null
        session?.activity = this
        val extras = intent.extras ?: Bundle()
        val orientation = extras.getInt(EXTRA_ORIENTATION, 0)
        // 0 is the configuration's "not set" value.
        if (orientation != 0) requestedOrientation = orientation

        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        // Both the root and the WebView default to white when no color extra was given.
        root.setBackgroundColor(extras.getInt(EXTRA_BACKGROUND_COLOR, Color.WHITE))
        if (extras.getBoolean(EXTRA_NAVIGATION_BAR_VISIBLE, true)) {
            root.addView(createNavigationBar(extras))
        }
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        if (extras.getBoolean(EXTRA_FIXED_FONT_SIZE, false)) webView.settings.textZoom = 100
        webView.setBackgroundColor(extras.getInt(EXTRA_BACKGROUND_COLOR, Color.WHITE))
        // Only url handling is overridden; all other pages load in this WebView.
        webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
                handleUrl(request?.url?.toString())
        }
        // Routes file inputs in the page to showFileChooser.
        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                view: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?,
            ): Boolean = showFileChooser(filePathCallback, fileChooserParams)
        }
        // Height 0 with weight 1 lets the WebView fill whatever the navigation bar leaves.
        root.addView(webView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        // Without a url extra, an empty page is loaded.
        webView.loadUrl(extras.getString(EXTRA_URL) ?: "about:blank")
    }

    private fun createNavigationBar(extras: Bundle): View {
        val bar = LinearLayout(this)
        bar.gravity = Gravity.CENTER_VERTICAL
        bar.setBackgroundColor(extras.getInt(EXTRA_NAVIGATION_BAR_COLOR, Color.WHITE))
        // A missing or negative height extra means the default height.
        val heightDp = extras.getInt(EXTRA_NAVIGATION_BAR_HEIGHT, -1).let { if (it < 0) DEFAULT_NAVIGATION_BAR_HEIGHT_DP else it }
        val height = WindowSizeUtil.dpToPixels(heightDp, this)
        bar.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height)

        val back = ImageButton(this)
        // A resource id of 0, the default when the extra is missing, falls back to a platform
        // drawable.
        back.setImageResource(extras.getInt(EXTRA_BACK_BUTTON_IMAGE, 0).takeIf { it != 0 } ?: android.R.drawable.ic_media_previous)
        back.setBackgroundColor(Color.TRANSPARENT)
        // The back button only steps back; it never closes the activity.
        back.setOnClickListener { if (webView.canGoBack()) webView.goBack() }
        // INVISIBLE rather than GONE keeps the button's square, so the title stays centered
        // between two equal-width buttons.
        back.visibility = if (extras.getBoolean(EXTRA_BACK_BUTTON_VISIBLE, true)) View.VISIBLE else View.INVISIBLE
        bar.addView(back, LinearLayout.LayoutParams(height, height))

        val title = TextView(this)
        title.text = extras.getString(EXTRA_TITLE) ?: ""
        title.gravity = Gravity.CENTER
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17f)
        bar.addView(title, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))

        val close = ImageButton(this)
        close.setImageResource(extras.getInt(EXTRA_CLOSE_BUTTON_IMAGE, 0).takeIf { it != 0 } ?: android.R.drawable.ic_menu_close_clear_cancel)
        close.setBackgroundColor(Color.TRANSPARENT)
        // Finishing leads to onDestroy, which reports the close.
        close.setOnClickListener { finish() }
        bar.addView(close, LinearLayout.LayoutParams(height, height))
        return bar
    }

    /** A url starting with one of the schemes goes to the scheme callback and, with auto close, closes the view. */
    fun handleUrl(url: String?): Boolean {
        // Without a session nothing is intercepted, and the WebView loads the url.
        val session = session ?: return false
        if (!matchesScheme(url, session.schemeList)) return false
        session.schemeCallback?.onCallback(url, null)
        // A null configuration counts as auto close; only an explicit false keeps the activity
        // open.
        if (session.configuration?.isAutoCloseByCustomScheme != false) finish()
        return true
    }

    private fun showFileChooser(callback: ValueCallback<Array<Uri>>?, params: WebChromeClient.FileChooserParams?): Boolean {
        // A chooser still open gets null, as the WebView accepts one pending chooser only.
        fileCallback?.onReceiveValue(null)
        fileCallback = callback
        // The chooser callback is stored before the uploader is made, so the finish listener and
        // onActivityResult both see it.
        val newUploader = try {
            FileUploaderFactory.createUploader(this, params, object : FileUploadListener {
                override fun onUploadFinished() {
                    fileCallback = null
                }
            }, object : PermissionErrorListener {
                override fun onPermissionError(permission: String) {
                    Logger.w(TAG, "Permission not available: $permission")
                }
            })
        } catch (e: PackageManager.NameNotFoundException) {
            // A NameNotFoundException from the factory drops the callback and returns false,
            // telling the WebView no chooser was shown.
            Logger.w(TAG, "FileProvider is not declared in the manifest: ${e.message}")
            fileCallback = null
            return false
        }
        uploader = newUploader
        // Returning true tells the WebView that the uploader will answer the callback.
        newUploader.upload(this, callback, params)
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results that arrive with no uploader are ignored.
        val uploader = uploader ?: return
        // Missing extras become empty arrays, so the uploader always gets non-null permission and
        // grant arrays.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // SimplePermissionsActivity answers the permission request as an activity result.
            uploader.onRequestPermissionsResult(
                this, requestCode,
                data?.getStringArrayExtra(EXTRA_PERMISSIONS) ?: emptyArray(),
                data?.getIntArrayExtra(EXTRA_GRANT_RESULTS) ?: IntArray(0),
            )
        } else {
            // Every other request code is treated as the picker's result and passed along with the
            // pending file callback.
            uploader.onActivityResult(requestCode, resultCode, data, fileCallback)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Without a session the back key acts as GO_BACK_OR_CLOSE. super is not called, so IGNORE
        // really keeps the activity open.
        when (session?.backPressAction ?: BackPressAction.GO_BACK_OR_CLOSE) {
            BackPressAction.GO_BACK_OR_CLOSE -> if (webView.canGoBack()) webView.goBack() else finish()
            BackPressAction.ALWAYS_CLOSE -> finish()
            BackPressAction.IGNORE -> {}
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The uploader is dismissed on every destroy, including one caused by a configuration
        // change.
        uploader?.onDismiss(applicationContext)
        // Only a finishing activity reports the close, so a destroy for a configuration change
        // does not call the callback. Clearing the callback afterwards limits it to one call.
        if (isFinishing) {
            session?.isClosed = true
            session?.closeCallback?.onCallback(null)
            session?.closeCallback = null
        }
    }

    companion object {
        private const val TAG = "WebViewActivity"
        private const val DEFAULT_NAVIGATION_BAR_HEIGHT_DP = 41

        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "titleText"
        const val EXTRA_ORIENTATION = "screenOrientation"
        const val EXTRA_BACKGROUND_COLOR = "backgroundColor"
        const val EXTRA_NAVIGATION_BAR_COLOR = "navigationBarColor"
        const val EXTRA_NAVIGATION_BAR_VISIBLE = "navigationBarVisible"
        const val EXTRA_NAVIGATION_BAR_HEIGHT = "navigationBarHeight"
        const val EXTRA_BACK_BUTTON_VISIBLE = "backButtonVisible"
        const val EXTRA_BACK_BUTTON_IMAGE = "backButtonImageResource"
        const val EXTRA_CLOSE_BUTTON_IMAGE = "closeButtonImageResource"
        const val EXTRA_FIXED_FONT_SIZE = "fixedFontSize"
        const val EXTRA_PERMISSIONS = "permissions"
        const val EXTRA_GRANT_RESULTS = "grantResults"

        /** Handed from AppLifecycle to the next WebViewActivity created. */
        @Volatile
        internal var pendingSession: Session? = null

        /**
         * Configuration extras are added only when a configuration is given; otherwise onCreate's
         * defaults apply. screenOrientation goes in as is, and 0 leaves the orientation alone.
         */
        fun createIntent(context: Context, url: String, configuration: GamebaseWebViewConfiguration?): Intent =
            Intent(context, WebViewActivity::class.java).apply {
                putExtra(EXTRA_URL, url)
                configuration?.let {
                    putExtra(EXTRA_TITLE, it.titleText)
                    putExtra(EXTRA_ORIENTATION, it.screenOrientation)
                    putExtra(EXTRA_BACKGROUND_COLOR, it.backgroundColor)
                    putExtra(EXTRA_NAVIGATION_BAR_COLOR, it.navigationBarColor)
                    putExtra(EXTRA_NAVIGATION_BAR_VISIBLE, it.isNavigationBarVisible)
                    putExtra(EXTRA_NAVIGATION_BAR_HEIGHT, it.navigationBarHeight)
                    putExtra(EXTRA_BACK_BUTTON_VISIBLE, it.isBackButtonVisible)
                    putExtra(EXTRA_BACK_BUTTON_IMAGE, it.backButtonImageResource)
                    putExtra(EXTRA_CLOSE_BUTTON_IMAGE, it.closeButtonImageResource)
                    putExtra(EXTRA_FIXED_FONT_SIZE, it.isFixedFontSize)
                }
            }

        /** True when the url starts with one of the schemes (case-insensitive). */
        @JvmStatic
        fun matchesScheme(url: String?, schemeList: List<String>?): Boolean =
            url != null && schemeList != null && schemeList.any { it.isNotEmpty() && url.startsWith(it, ignoreCase = true) }

        /**
         * Scales by the display density, so 10 dp on a density of 2.0 gives 20 px; spToPx also
         * applies the font scale.
         */
        @JvmStatic
        fun dpToPx(dp: Float, context: Context): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

        @JvmStatic
        fun spToPx(sp: Float, context: Context): Float =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.resources.displayMetrics)
    }
}
