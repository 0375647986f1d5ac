/*
 * Looks up three logger settings: the app key, the crash-reporter flag and the service zone. Each
 * is read from the manifest first and from resources only when the manifest lookup fails. The
 * public getters simply delegate to private readers, and each reader handles a failed lookup
 * differently. A failed app-key read is returned with its error, the crash flag falls back to
 * true, and the zone falls back to ServiceZone.REAL.
 */
package com.pridalio.android.gamebase.nhncloudlogger

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.util.ConfigValue
import com.pridalio.android.gamebase.base.util.getManifestValue
import com.pridalio.android.gamebase.base.util.getResourceValue
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import n2.ServiceZone

internal object LoggerConfigReader {
    private const val TAG = "GamebaseToastLogger"

    // ToastLogger
    private const val LOGGER_APP_KEY = "gamebase_toast_logger_app_key"
    private const val LOGGER_ENABLE_CRASH_REPORTER = "gamebase_toast_logger_enable_crash_reporter"
    private const val LOGGER_SERVICE_ZONE = "gamebase_toast_logger_service_zone"

    fun getAppKey(context: Context): Pair<String?, GamebaseException?> {
        return readAppKey(context)
    }

    fun isCrashReporterEnabled(context: Context): Boolean {
        return readCrashReporterFlag(context)
    }

    fun getServiceZone(context: Context): ServiceZone {
        return readServiceZone(context)
    }

    // Retrieve NHN Cloud Logger Configuration from AndroidManifest.xml, then from resources.
    private fun readAppKey(context: Context): Pair<String?, GamebaseException?> {
        // The manifest lookup uses null as its default. If it fails, the resource pair replaces it
        // completely, so the caller sees the resource lookup's error and not the manifest's.
        var appKeyResult: Pair<String?, GamebaseException?> = getManifestValue(
            context,
            LOGGER_APP_KEY, null, false
        )
        if (!GamebaseErrors.isSuccess(appKeyResult.second)) {
            appKeyResult = getResourceValue(context, LOGGER_APP_KEY, null, false)
        }
        return appKeyResult
    }

    private fun readCrashReporterFlag(context: Context): Boolean {
        // The default passed here is true. A successful manifest read returns at once.
        val enabled: Pair<Boolean, GamebaseException?> = getManifestValue(
            context,
            LOGGER_ENABLE_CRASH_REPORTER, true, false
        )
        if (GamebaseErrors.isSuccess(enabled.second)) {
            return enabled.first
        }

        // The resource pair's error is not checked; only its first value is returned.
        return getResourceValue(context, LOGGER_ENABLE_CRASH_REPORTER, true, false).first
    }

    private fun readServiceZone(context: Context): ServiceZone {
        var configValue: ConfigValue = getManifestValue(
            context,
            ConfigValue.Found(
                LOGGER_SERVICE_ZONE
            ),
            false
        )
        // Resources are consulted only when the manifest did not yield a Found value.
        if (configValue !is ConfigValue.Found) {
            configValue = getResourceValue(
                context,
                ConfigValue.Found(
                    LOGGER_SERVICE_ZONE
                ),
                false
            )
        }

        // ServiceZone.REAL is kept when the value is absent or when ServiceZone.fromName throws. A
        // conversion failure is logged only at verbose level and never reaches the caller.
        var serviceZone: ServiceZone = ServiceZone.REAL
        if (configValue is ConfigValue.Found) {
            try {
                // The found value's text is passed with REAL as the second argument. Any exception
                // thrown here is swallowed by the catch below.
                serviceZone = ServiceZone.fromName(
                    configValue.value(), ServiceZone.REAL
                )
            } catch (e: Exception) {
                Logger.v(
                    TAG,
                    "Fail to convert " + configValue.value() + " to ServiceZone : " + e.message
                )
            }
        } else {
            Logger.v(
                TAG,
                "The define of the service zone is not exist. 'gamebase_toast_logger_service_zone'. Set 'ServiceZone = REAL' by default."
            )
        }

        return serviceZone
    }
}
