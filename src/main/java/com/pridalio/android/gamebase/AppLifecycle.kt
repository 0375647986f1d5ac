/*
 * Opens web content three ways: a GamebasePopupWebView over the caller's activity when popup
 * settings are given, otherwise WebViewActivity, or the external browser. Popups and
 * WebViewActivity sessions go into one list in opening order, and closeWebView works from its end.
 * Showing and closing both run on the activity's UI thread, so the list is changed only there;
 * openWebBrowser and showWebViewInView run on whatever thread calls them.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.listener.LaunchingListener
import com.pridalio.android.gamebase.webview.BackPressAction
import com.pridalio.android.gamebase.webview.GamebasePopupWebView
import com.pridalio.android.gamebase.webview.WebViewActivity
import com.pridalio.android.gamebase.webview.WebViewPopupConfiguration

/**
 * Shows, closes and tracks the SDK's web views: the full-screen WebViewActivity, the popup web
 * views over an activity, and the external browser.
 */
class AppLifecycle : LaunchingListener {
    private var applicationContext: Context? = null

    /** Popups and WebViewActivity sessions shown, the newest last. */
    private val shown = ArrayList<Any>()

    fun initialize(context: Context) {
        applicationContext = context.applicationContext
    }

    /**
     * Only logs the request and result codes; nothing is passed on.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        Logger.d(TAG, "onActivityResult($requestCode, $resultCode)")
    }

    fun showWebView(
        activity: Activity,
        url: String,
        configuration: GamebaseWebViewConfiguration?,
        popupConfiguration: WebViewPopupConfiguration?,
        backPressAction: BackPressAction,
        callback: GamebaseCallback?,
        schemeList: List<String>?,
        schemeCallback: GamebaseDataCallback<String?>?,
    ) {
        // The popup is a view over this activity and the list is changed only here, so both
        // branches run on its UI thread.
        activity.runOnUiThread {
            if (popupConfiguration != null) {
                val popup = GamebasePopupWebView(
                    activity, url, configuration, popupConfiguration, backPressAction,
                    callback, schemeList, schemeCallback,
                )
                // Tracked so closeWebView can find it while it is the newest open entry.
                shown.add(popup)
                popup.show()
            } else {
                val session = WebViewActivity.Session(configuration, backPressAction, callback, schemeList, schemeCallback)
                shown.add(session)
                // createIntent gets only the url and configuration, so the callbacks and scheme
                // list reach the activity through this static field, set before it starts.
                WebViewActivity.pendingSession = session
                activity.startActivity(WebViewActivity.createIntent(activity, url, configuration))
            }
        }
    }

    /** Closes the newest web view still open: a popup, or the WebViewActivity. */
    fun closeWebView(activity: Activity) {
        activity.runOnUiThread {
            // Closed entries are dropped first so the last one is the newest still open; && binds
            // tighter than ||, so each type is tested with its own isClosed.
            shown.removeAll { it is GamebasePopupWebView && it.isClosed || it is WebViewActivity.Session && it.isClosed }
            // An empty list does nothing; for a session, its activity is finished, or nothing
            // happens when that activity is null.
            when (val newest = shown.lastOrNull()) {
                is GamebasePopupWebView -> {
                    // As on a device, the close callback comes after the call that asks for the close returns.
                    val callback = newest.closeEventCallback
                    // Taken and cleared so the popup holds no callback while close runs; the saved
                    // one is fired by the post below with null, meaning success.
                    newest.closeEventCallback = null
                    newest.close(null)
                    Handler(Looper.getMainLooper()).post { callback?.onCallback(null) }
                }
                is WebViewActivity.Session -> newest.activity?.finish()
            }
        }
    }

    fun openWebBrowser(activity: Activity, url: String) {
        try {
            // No installed app able to view the url raises ActivityNotFoundException, which is
            // only logged, so the caller gets no signal.
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: ActivityNotFoundException) {
            Logger.w(TAG, "openWebBrowser() : no browser for $url")
        }
    }

    fun showWebViewInView(webView: WebView?, url: String?) {
        // A null view or url is ignored silently.
        if (webView == null || url == null) return
        webView.loadUrl(url)
    }

    companion object {
        private const val TAG = "AppLifecycle"
    }
}
