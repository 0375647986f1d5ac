/*
 * Shows a ban dialog built from BanInfo and hands control back through onClosed once the user
 * acknowledges it.
 */
package com.pridalio.android.gamebase.ban

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import com.pridalio.android.gamebase.auth.data.BanInfo
import java.text.DateFormat
import java.util.Date

/**
 * Shows the ban popup of a banned user's login; onClosed runs when the user closes it.
 */
class BanHandler {
    fun handleBan(activity: Activity, banInfo: BanInfo, onClosed: Runnable) {
        // Dialogs must be created on the UI thread, and the caller may be on any thread.
        activity.runOnUiThread {
            // An endDate of 0 or less adds no date suffix; a positive endDate is formatted in the
            // device's locale and time zone.
            val until = if (banInfo.endDate > 0) "\n(~ ${DateFormat.getDateTimeInstance().format(Date(banInfo.endDate))})" else ""
            AlertDialog.Builder(activity)
                .setTitle("Banned")
                .setMessage((banInfo.message ?: "This account is banned.") + until)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok) { _, _ -> onClosed.run() }
                .show()
        }
    }

    /** The popup is a dialog and starts no activity, so no result is waited for. */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
