/*
 * Wraps one push provider. initialize builds a client without a user, and registerPush replaces it
 * with a client for the logged-in user and registers the token with the user's agreement flags. A
 * successful registration is kept in memory and in PushSettings. That lets
 * requestPushConfiguration and getPushTokenInfo answer later, even from a new instance, while the
 * same user stays logged in. initialize must run before registerPush, and release undoes it.
 */
package com.pridalio.android.gamebase.toastpush

import android.app.Activity
import app.notification.NotificationOptions
import app.notification.NotificationPreferences
import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseInternalReport
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.push.GamebaseToastPushInitSettings
import com.pridalio.android.gamebase.base.push.PushConfiguration
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import core.PushAgreement
import core.PushClient
import core.PushConfig
import core.TokenInfo
import org.json.JSONObject
import settings.PushSettings

/**
 * The push module: registers the device's token of the push type ("FCM", "ADM") with the user's
 * agreements through the cloud push client, and keeps what was registered.
 */
class GamebaseToastPush(private val provider: String, private val settings: GamebaseToastPushInitSettings) {
    private var client: PushClient? = null
    private var registeredConfiguration: PushConfiguration? = null
    private var tokenInfo: TokenInfo? = null

    /**
     * Always returns null. registerPush only checks that this client is set and then replaces it
     * with one that carries the user id.
     */
    fun initialize(activity: Activity): GamebaseException? {
        client = PushClient.newInstance(provider, PushConfig.Builder(activity, settings.appKey).build())
        return null
    }

    fun release() {
        client = null
    }

    /** This module sends no report of its own. */
    @Suppress("UNUSED_PARAMETER")
    fun setInternalReport(report: GamebaseInternalReport) {
    }

    /** The token is registered for the user logged in now; options, if given, are saved first. */
    fun registerPush(activity: Activity, configuration: PushConfiguration, options: NotificationOptions?, callback: GamebaseCallback?) {
        // Without initialize, or after release, the callback gets PUSH_NOT_INITIALIZED and nothing
        // is registered. The elvis to Unit keeps the early return valid when callback is null.
        if (client == null) return callback?.onCallback(GamebaseError.newError(DOMAIN, PUSH_NOT_INITIALIZED)) ?: Unit
        // Options are stored as the default notification options before registration, whatever its
        // result.
        options?.let { NotificationPreferences.getInstance(activity).setDefaultOptions(it) }
        val userClient = PushClient.newInstance(provider, PushConfig.Builder(activity, settings.appKey).setUserId(Gamebase.getUserID()).build())
        client = userClient
        val agreement = PushAgreement(configuration.pushEnabled, configuration.adAgreement, configuration.adAgreementNight)
        userClient.registerToken(activity, agreement) { result, info ->
            if (result.isSuccess) {
                registeredConfiguration = configuration
                tokenInfo = info
                // Persisting the provider, the user id from the token info and the agreement JSON
                // lets registered() rebuild the result after the in-memory fields are gone.
                PushSettings.getInstance(activity).setRegistration(provider, info.userId, agreement.toJsonObject().toString())
                callback?.onCallback(null)
            } else {
                // On failure any earlier registration stays as it was, and the library's message
                // is appended to the error.
                callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, PUSH_EXTERNAL_LIBRARY_ERROR, result.message))
            }
        }
    }

    /** What this module registered, or else what the push settings keep of a registration for the user logged in now. */
    private fun registered(activity: Activity): Pair<TokenInfo, PushConfiguration>? {
        // The in-memory pair is used only when both fields are set. Otherwise a stored
        // registration counts only for the user logged in now: with B logged in and A stored, or
        // with no user, token or agreement, the result is null.
        val info = tokenInfo
        val configuration = registeredConfiguration
        if (info != null && configuration != null) return info to configuration
        val kept = PushSettings.getInstance(activity)
        val userId = Gamebase.getUserID()
        val token = kept.getSavedToken(activity, provider)
        val agreement = kept.getRegisteredAgreement(provider)?.let { JSONObject(it) }
        if (userId == null || userId != kept.getRegisteredUserId(provider) || token == null || agreement == null) return null
        // The stored agreement JSON is read through the keys pushEnabled, adAgreement and
        // adAgreementNight.
        return TokenInfo(token, userId) to PushConfiguration(agreement.getBoolean("pushEnabled"), agreement.getBoolean("adAgreement"), agreement.getBoolean("adAgreementNight"))
    }

    fun requestPushConfiguration(activity: Activity, callback: GamebaseDataCallback<PushConfiguration?>?) {
        val configuration = registered(activity)?.second
        // Exactly one of configuration and error is non-null.
        callback?.onCallback(configuration, if (configuration == null) GamebaseError.newError(DOMAIN, PUSH_NOT_REGISTERED) else null)
    }

    fun getPushTokenInfo(activity: Activity, callback: GamebaseDataCallback<GamebasePushTokenInfo?>?) {
        // With nothing registered the data is null and the error is PUSH_NOT_REGISTERED; otherwise
        // the token info carries the provider, token, user id and configuration.
        val (info, configuration) = registered(activity) ?: return callback?.onCallback(null, GamebaseError.newError(DOMAIN, PUSH_NOT_REGISTERED)) ?: Unit
        callback?.onCallback(GamebasePushTokenInfo(provider, info.token, info.userId, configuration), null)
    }

    companion object {
        private const val DOMAIN = "com.pridalio.android.gamebase.toastpush.GamebaseToastPush"
        const val PUSH_NOT_INITIALIZED = 5100
        const val PUSH_EXTERNAL_LIBRARY_ERROR = 5102
        const val PUSH_NOT_REGISTERED = 5103
    }
}
