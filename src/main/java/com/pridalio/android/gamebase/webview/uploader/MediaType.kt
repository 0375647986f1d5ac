package com.pridalio.android.gamebase.webview.uploader

/**
 * Kinds of media a page may ask for through the accept attribute of a file input.
 */
enum class MediaType {
    IMAGE,
    VIDEO,
    AUDIO,
}
