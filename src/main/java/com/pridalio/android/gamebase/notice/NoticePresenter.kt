/*
 * showNotice posts to the main looper, so any thread may call it. The listener fires once: at once
 * when there is nothing to show, or when OK is pressed.
 */
package com.pridalio.android.gamebase.notice

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * Shows the launching notice in a dialog and calls the listener when it closes.
 */
class NoticePresenter {

    fun interface OnNoticeClosedListener {
        fun onNoticeClosed()
    }

    fun showNotice(activity: Activity, noticeInfo: LaunchingInfo.NoticeInfo?, listener: OnNoticeClosedListener?) {
        Handler(Looper.getMainLooper()).post {
            // A null notice or a finishing activity still calls the listener, so the caller's flow
            // continues.
            if (noticeInfo == null || activity.isFinishing) {
                listener?.onNoticeClosed()
                return@post
            }
            AlertDialog.Builder(activity)
                .setTitle(noticeInfo.title)
                .setMessage(noticeInfo.message)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> listener?.onNoticeClosed() }
                .show()
        }
    }

    /**
     * Empty; no result is awaited.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }
}
