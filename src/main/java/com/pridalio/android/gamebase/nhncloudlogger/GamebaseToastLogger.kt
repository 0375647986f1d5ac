/*
 * Adapts the CloudLogger singleton to Gamebase types. There are two ways to set it up: initialize
 * builds the configuration from a LoggerConfiguration, while initializeFromManifest builds it from
 * values read through LoggerConfigReader. The remaining methods forward user fields, a crash
 * user-field source, a listener and log entries to CloudLogger, so one of the initializers must
 * succeed first. LoggerListenerAdapter converts CloudLogger's entries, filters and errors into
 * Gamebase LogEntry, LogFilter and GamebaseException before they reach the caller's
 * LoggerListener. The object is also a BaseLaunchingInfoListener, but its update hook is empty.
 */
package com.pridalio.android.gamebase.nhncloudlogger

import a3.CloudLogger
import a3.CloudLoggerConfiguration
import a3.CloudLoggerListener
import android.content.Context
import com.cynovio.android.logger.api.LoggingException
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.launching.data.LaunchingInfo
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LogEntry
import com.pridalio.android.gamebase.toastlogger.data.LogFilter
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import c3.CloudLogFilter
import java.util.Locale
import logging.LogLevel
import n2.ServiceZone

/**
 * Every method except the initializers returns after a warning when CloudLogger.isInitialized()
 * is false. Calls made at that point are dropped, not queued.
 */
internal object GamebaseToastLogger : BaseLaunchingInfoListener() {
    private const val TAG = "GamebaseToastLogger"
    private const val DOMAIN = "com.pridalio.android.gamebase.toastlogger.GamebaseToastLogger"

    /**
     * Initialize NHN Cloud Logger with the given configuration.
     *
     * @param context Context
     * @param loggerConfiguration Configuration for NHN Cloud Logger
     */
    fun initialize(context: Context, loggerConfiguration: LoggerConfiguration) {
        Logger.d(TAG, String.format("initialize(%s)", loggerConfiguration.toString()))
        // Locale.ROOT keeps the uppercasing independent of the device locale. Under a Turkish
        // locale, for example, "i" would otherwise become a dotted capital I.
        val zoneType = loggerConfiguration.getZoneType().uppercase(Locale.ROOT)
        val serviceZone: ServiceZone = ServiceZone.fromName(zoneType, ServiceZone.REAL)
        val configuration: CloudLoggerConfiguration = CloudLoggerConfiguration.newBuilder(context)
            .setAppKey(loggerConfiguration.getAppKey())
            .setCrashReporterEnabled(loggerConfiguration.getEnableCrashReporter())
            .setServiceZone(serviceZone)
            .build()
        // Unlike initializeFromManifest, nothing is caught here, so any exception from
        // CloudLogger.initialize reaches the caller.
        CloudLogger.initialize(configuration)
    }

    /**
     * Initialize NHN Cloud Logger from AndroidManifest.xml or resources
     *
     * @param context Context
     */
    fun initializeFromManifest(
    	context: Context,
    	callback: ((GamebaseException?) -> Unit)
    ) {
        // The reader returns the key and an error as a pair, and both must be checked.
        val appKeyResult = LoggerConfigReader.getAppKey(context)
        val appKey = appKeyResult.first
        val error = appKeyResult.second

        // A failed read or a null key stops here, before any configuration is built. A read that
        // found no key fails with code 3, as an empty key does.
        if (GamebaseErrors.isFailure(error) || appKey == null) {
            callback(error ?: GamebaseError.newError(DOMAIN, 3))
            return
        }

        // The crash flag and the zone are read only after a usable key is found. Their readers
        // fall back to defaults and report no error.
        val enableCrashReporter = LoggerConfigReader.isCrashReporterEnabled(context)
        val serviceZone = LoggerConfigReader.getServiceZone(context)

        val configuration: CloudLoggerConfiguration = CloudLoggerConfiguration.newBuilder(context)
            .setAppKey(appKey)
            .setCrashReporterEnabled(enableCrashReporter)
            .setServiceZone(serviceZone)
            .build()

        // Exactly one callback call follows each handled outcome: IllegalArgumentException gives
        // code 3, IllegalStateException gives code 6048, and success gives null. Any other
        // exception type escapes without a callback.
        try {
            // may throw IllegalArgumentException or IllegalStateException
            CloudLogger.initialize(configuration)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            Logger.w(TAG, e.message)
            callback(
                GamebaseError.newError(
                    DOMAIN,
                    3,
                    e
                )
            )
            return
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Logger.w(TAG, e.message)
            callback(
                GamebaseError.newError(
                    DOMAIN,
                    6048,
                    e
                )
            )
            return
        }

        callback(null)
    }

    fun setUserField(field: String, value: Any) {
        if (!CloudLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        // The value is logged with toString(), so user field contents appear in the debug log.
        Logger.d(TAG, String.format("setUserField(%s, %s)", field, value.toString()))

        CloudLogger.setUserField(field, value)
    }

    fun setCrashListener(listener: CrashListener) {
        if (!CloudLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d(TAG, "setCrashListener()")
        // The lambda reads the listener's userFields each time it is invoked, not once at
        // registration.
        CloudLogger.setCrashUserFieldsSource {
            getUserFields(
                listener
            )
        }
    }

    fun setLoggerListener(listener: LoggerListener) {
        if (!CloudLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        Logger.d(TAG, "setLoggerListener()")
        // The caller's listener is wrapped so that it receives Gamebase types rather than
        // CloudLogger's own types.
        CloudLogger.setLoggerListener(
            LoggerListenerAdapter(
                listener
            )
        )
    }

    fun log(
        cynoVioLogLevel: LogLevel,
        message: String,
        userFields: Map<String, String>
    ) {
        if (!CloudLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        // The entry built here is transport.LogEntry, the CloudLogger type. The imported LogEntry
        // is the Gamebase wrapper used only in the listener adapter.
        CloudLogger.log(
            transport.LogEntry.newBuilder()
                .setLevel(cynoVioLogLevel)
                .setMessage(message)
                .setUserFields(userFields)
                .build()
        )
    }

    fun logError(
        message: String,
        throwable: Throwable,
        userFields: Map<String, String>
    ) {
        if (!CloudLogger.isInitialized()) {
            Logger.w(TAG, "NHN Cloud logger is not initialized.")
            return
        }

        // The throwable is passed through unwrapped, together with the message and fields.
        CloudLogger.report(message, throwable, userFields)
    }

    /**
     * Returns the listener's map as is, which may be null. A new map is not built.
     */
    private fun getUserFields(crashListener: CrashListener): MutableMap<String?, String?>? {
        return crashListener.userFields
    }

    override fun onLaunchingInfoUpdate(launchingInfo: LaunchingInfo) {
    }

    /**
     * Each callback creates a new Gamebase LogEntry around CloudLogger's entry before calling the
     * wrapped listener.
     */
    private class LoggerListenerAdapter(private val loggerListener: LoggerListener) : CloudLoggerListener {
        override fun onSuccess(entry: transport.LogEntry) {
            loggerListener.onSuccess(LogEntry(entry))
        }

        /**
         * A LoggingException is rebuilt so that error.code and any extras reach the listener. For
         * example, message "m" with extras {k=v} becomes "m (extras:{k=v})". The result is then
         * wrapped again under code 6048.
         */
        override fun onError(entry: transport.LogEntry, error: Exception) {
            @Suppress("NAME_SHADOWING") var error = error
            // Other exception types skip this rebuild and go straight into the code-6048 wrapper.
            if (error is LoggingException) {
                val extraMap = error.details.extras
                // When there are no extras, message.toString() turns a null message into the text
                // "null" instead of leaving details null.
                val details: String? =
                    if ((extraMap == null) || extraMap.isEmpty()) error
                        .message.toString() else error.message + " (extras:" + extraMap + ")"

                error = GamebaseException(
                    LoggingException::class.java.canonicalName,
                    error.code,
                    details, error.cause
                )
            }
            loggerListener.onError(
                LogEntry(entry),
                GamebaseError.newError(
                    DOMAIN,
                    6048,
                    error
                )
            )
        }

        override fun onSave(entry: transport.LogEntry) {
            loggerListener.onSave(LogEntry(entry))
        }

        override fun onFilter(entry: transport.LogEntry, filter: CloudLogFilter) {
            // Only the filter's name is carried over into the Gamebase LogFilter.
            loggerListener.onFilter(LogEntry(entry), LogFilter(filter.name))
        }
    }
}
