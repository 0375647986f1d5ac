/*
 * Every push call checks its inputs first and, when one is absent, answers the callback at once
 * with an error instead of reaching the push module. When all inputs are present, it hands the
 * non-null values to GamebaseToastPush unchanged. The notification-options and enabled queries
 * read device state and never use the push argument.
 */
package com.pridalio.android.gamebase.pushcore

import android.app.Activity
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import app.notification.NotificationOptions
import app.notification.NotificationPreferences
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.toastpush.GamebaseToastPush

/**
 * Hands each push call of the static wrapper to the push module. Notification options and the
 * system's notification switch are read from the device and need no started module.
 */
object PushRequests {
    private const val DOMAIN = "com.pridalio.android.gamebase.pushcore.PushRequests"

    /**
     * Returns the error to report, or null when both are present. The push module is tested first,
     * so a call with neither gets the not-initialized error.
     */
    private fun refusal(push: GamebaseToastPush?, activity: Context?): GamebaseException? = when {
        push == null -> GamebaseError.newErrorWithAppendMessage(DOMAIN, GamebaseToastPush.PUSH_NOT_INITIALIZED, "Gamebase is not initialized.")
        activity == null -> GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "Argument 'activity' cannot be null")
        else -> null
    }

    /** The options saved by the last registerPush with options, else the defaults. */
    @JvmStatic
    fun getNotificationOptions(push: GamebaseToastPush?, context: Context?): NotificationOptions =
        context?.let { NotificationPreferences.getInstance(it).defaultOptions } ?: NotificationOptions.getDefault()

    @JvmStatic
    fun requestPushConfiguration(push: GamebaseToastPush?, activity: Activity?, callback: GamebaseDataCallback<PushConfiguration?>?) {
        // On refusal the error goes to the callback with null data and the method returns. With a
        // null callback the refusal is dropped, and ?: Unit keeps the return type Unit.
        refusal(push, activity)?.let { return callback?.onCallback(null, it) ?: Unit }
        // Neither !! can throw, because refusal returned null only when both values were non-null.
        push!!.requestPushConfiguration(activity!!, callback)
    }

    /**
     * Passes null options, so plain registration shares every check of registerPushWithOptions.
     */
    @JvmStatic
    fun registerPush(push: GamebaseToastPush?, activity: Activity?, configuration: PushConfiguration?, callback: GamebaseCallback?) =
        registerPushWithOptions(push, activity, configuration, null, callback)

    @JvmStatic
    fun registerPushWithOptions(
        push: GamebaseToastPush?, activity: Activity?, configuration: PushConfiguration?,
        options: NotificationOptions?, callback: GamebaseCallback?,
    ) {
        refusal(push, activity)?.let { return callback?.onCallback(it) ?: Unit }
        // configuration is tested only after refusal, so a missing module or activity is reported
        // ahead of a missing configuration.
        if (configuration == null) return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "Argument 'configuration' cannot be null")) ?: Unit
        push!!.registerPush(activity!!, configuration, options, callback)
    }

    @JvmStatic
    fun queryPushEnabled(push: GamebaseToastPush?, context: Context?, callback: GamebaseDataCallback<Boolean?>?) {
        // A null context is reported with code 3, the same code refusal uses for a null activity.
        if (context == null) return callback?.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "Argument 'context' cannot be null")) ?: Unit
        // The answer is the app-level notification switch from NotificationManagerCompat, with a
        // null error.
        callback?.onCallback(NotificationManagerCompat.from(context).areNotificationsEnabled(), null)
    }

    @JvmStatic
    fun getPushTokenInfo(push: GamebaseToastPush?, activity: Activity?, callback: GamebaseDataCallback<GamebasePushTokenInfo?>?) {
        refusal(push, activity)?.let { return callback?.onCallback(null, it) ?: Unit }
        push!!.getPushTokenInfo(activity!!, callback)
    }
}
