/*
 * Exposes the popup web view's page-finished handling as an extension call.
 */
package com.pridalio.android.gamebase.webview

internal fun GamebasePopupWebView.onPageFinishedAction() {
    onPageFinished()
}
