/*
 * Both public methods end in show, which posts to the main looper, so callers may be on any
 * thread. The dialog cannot be cancelled, so only a button closes it, and each button calls the
 * listener.
 */
package com.pridalio.android.gamebase.launching.ui

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.error.data.UpdateInfo
import com.pridalio.android.gamebase.launching.data.LaunchingInfo

/**
 * Dialogs of launching: the update dialog of a launching that requires an update, and the status
 * dialog of any status other than 200 (in service). Each calls its listener once, when it closes.
 */
class LaunchingStatusPopup {

    fun interface OnPopupClosedListener {
        fun onPopupClosed()
    }

    enum class RequiredUpdatePopupType {
        UNREGISTERED_CLIENT_VERSION,
        REQUIRED_UPDATE
    }

    fun showUpdatePopup(
        activity: Activity,
        updateInfo: UpdateInfo,
        type: RequiredUpdatePopupType,
        listener: OnPopupClosedListener
    ) {
        // Without a server message, the enum name (e.g. REQUIRED_UPDATE) becomes the text.
        show(activity, "Update", updateInfo.message ?: type.name, updateInfo.installUrl, listener)
    }

    fun showStatusPopup(activity: Activity, launchingInfo: LaunchingInfo, listener: OnPopupClosedListener) {
        val status = launchingInfo.getStatus()
        // Status 200 shows nothing and calls the listener at once, on the caller's thread.
        if (status.code == 200) {
            listener.onPopupClosed()
            return
        }
        // For example, code 503 with no message shows "Launching status: 503"; url is null, so
        // there is no Update button.
        show(activity, "Notice", status.message ?: "Launching status: ${status.code}", null, listener)
    }

    /**
     * Empty; nothing here waits for a result.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    }

    private fun show(activity: Activity, title: String, message: String, url: String?, listener: OnPopupClosedListener) {
        Handler(Looper.getMainLooper()).post {
            // A finishing activity gets no dialog, but the listener is still called so the flow
            // goes on.
            if (activity.isFinishing) {
                listener.onPopupClosed()
                return@post
            }
            val builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.ok) { _, _ -> listener.onPopupClosed() }
            if (!url.isNullOrEmpty()) {
                // Opens the url with ACTION_VIEW, then calls the listener too.
                builder.setPositiveButton("Update") { _, _ ->
                    activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    listener.onPopupClosed()
                }
            }
            builder.show()
        }
    }
}
