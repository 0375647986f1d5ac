/*
 * Wraps delivery of a fixed exception to a popup web view's close callback as a no-argument
 * function.
 */
package com.pridalio.android.gamebase.webview

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger

internal class DismissCloseCallback(private val view: GamebasePopupWebView, private val exception: GamebaseException) : () -> Unit {
    private fun notifyCloseCallback() {
        Logger.d("GamebasePopupWebView", "onCloseEventCallback in dismiss()")
        view.closeEventCallback?.onCallback(exception)
        // Clearing the callback makes repeated invocation a no-op for that callback.
        view.closeEventCallback = null
    }

    override fun invoke() {
        notifyCloseCallback()
    }
}
