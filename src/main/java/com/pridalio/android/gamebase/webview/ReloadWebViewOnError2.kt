/*
 * Wraps reloading a possibly null WebView as a function; invoking with null view does nothing.
 */
package com.pridalio.android.gamebase.webview

import android.webkit.WebView

internal class ReloadWebViewOnError2(private val view: WebView?) : () -> Unit {
    private fun reloadWebView() {
        view?.reload()
    }

    override fun invoke() {
        reloadWebView()
    }
}
