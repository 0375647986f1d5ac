/*
 * Wraps reloading a possibly null WebView as a function; a null view does nothing.
 */
package com.pridalio.android.gamebase.webview

import android.webkit.WebView

internal class ReloadWebViewOnError1(private val view: WebView?) : () -> Unit {
    private fun reloadWebView() {
        view?.reload()
    }

    override fun invoke() {
        reloadWebView()
    }
}
