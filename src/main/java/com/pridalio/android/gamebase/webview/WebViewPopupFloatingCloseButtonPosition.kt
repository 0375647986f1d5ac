/*
 * Each position carries a Gravity value; START and END follow the layout direction, so TOP_LEFT
 * sits at the top right in right-to-left layouts.
 */
package com.pridalio.android.gamebase.webview

import android.view.Gravity

/**
 * Corner of the popup that holds the floating close button.
 */
enum class WebViewPopupFloatingCloseButtonPosition(val gravity: Int) {
    TOP_LEFT(Gravity.TOP or Gravity.START),
    TOP_RIGHT(Gravity.TOP or Gravity.END),
}
