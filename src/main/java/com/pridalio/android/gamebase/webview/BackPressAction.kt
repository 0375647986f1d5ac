/*
 * The three choices both web view types read when the back key is pressed.
 */
package com.pridalio.android.gamebase.webview

/**
 * What the back key does in a web view: go back in the page history or close, always close, or
 * nothing.
 */
enum class BackPressAction {
    GO_BACK_OR_CLOSE,
    ALWAYS_CLOSE,
    IGNORE,
}
