/*
 * Chooses a loading indicator each time one is created for an activity. Devices whose per-app
 * memory class is above 64 MB and that are not currently in a low-memory state get an ImageView
 * with the Apple ID loading drawable as its background. Every other device gets a plain
 * indeterminate ProgressBar. The memory check is repeated on every createLoadingView call, so the
 * choice can change as the system's memory state changes.
 */
package com.pridalio.android.gamebase.auth.appleid.loading

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import com.pridalio.android.gamebase.auth.appleid.R
import com.pridalio.android.gamebase.loading.LoadingOverlay

class LoadingView : LoadingOverlay() {

    private fun isHighMemoryDevice(context: Context): Boolean {
        val memoryInfo = ActivityManager.MemoryInfo()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)

        // memoryClass is in megabytes; for example, a device reporting 48 gets the ProgressBar
        // even when lowMemory is false, and one reporting 256 gets it only while lowMemory is
        // true.
        return activityManager.memoryClass > 64 && !memoryInfo.lowMemory
    }

    override fun createLoadingView(activity: Activity): View {
        return if (isHighMemoryDevice(activity)) {
            ImageView(activity).apply {
                setBackgroundResource(R.drawable.gamebase_appleid_loading_animation)
            }
        } else {
            ProgressBar(activity).apply {
                isIndeterminate = true
            }
        }
    }

}
