/*
 * A plain tag; the shown code attaches no behavior to either constant.
 */
package com.pridalio.android.gamebase.imagenotice.data

/**
 * How the server's image notices are shown: stacked popups, or one rolling banner page.
 */
enum class ImageNoticeType {
    POPUP,
    ROLLING,
}
