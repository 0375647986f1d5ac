/*
 * Reports a popup web view's removal from its window as a closing error, but only while the view
 * is not yet marked closed.
 */
package com.pridalio.android.gamebase.webview

import android.view.View
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger

internal class AttachStateListener(private val webView: GamebasePopupWebView) :
    View.OnAttachStateChangeListener {
    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        if (!webView.isClosed) {
            Logger.d("GamebasePopupWebView", "call closeEventCallback() in onViewDetachedFromWindow")
            webView.closeEventCallback?.onCallback(
                GamebaseError.newError("com.pridalio.android.gamebase.webview.GamebasePopupWebView", 31)
            )
            // Clearing the callback after one call keeps a later detach from reporting the same
            // close twice.
            webView.closeEventCallback = null
        }
    }
}
