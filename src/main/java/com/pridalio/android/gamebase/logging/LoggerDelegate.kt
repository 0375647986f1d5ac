/*
 * Every call normalizes nullable arguments first. A missing message or user-field map becomes an
 * empty value. A missing context, configuration, key, value or throwable stops the call with a
 * Logger.w warning, and a null listener is ignored without one.
 */
package com.pridalio.android.gamebase.logging

import android.content.Context
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.nhncloudlogger.GamebaseToastLogger
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import logging.LogLevel

/**
 * The Gamebase logger's calls, passed on to [GamebaseToastLogger]; a call missing a required
 * argument is dropped with a warning.
 */
object LoggerDelegate {
    private const val TAG = "LoggerDelegate"

    fun log(logLevel: LogLevel, message: String?) {
        // The cast picks the map overload, since a bare null would also fit the vararg one.
        log(logLevel, message, null as MutableMap<String, String>?)
    }

    fun log(logLevel: LogLevel, message: String?, userFields: MutableMap<String, String>?) {
        GamebaseToastLogger.log(logLevel, message ?: "", userFields ?: emptyMap())
    }

    fun log(logLevel: LogLevel, format: String?, vararg args: Any?) {
        // Formats only when arguments exist, so a lone "%" passes unchanged. For example, ("id
        // %d", 7) gives "id 7", and a null format is logged as empty.
        log(logLevel, if (format == null || args.isEmpty()) format else String.format(format, *args))
    }

    fun initialize(context: Context?, configuration: LoggerConfiguration?) {
        if (context == null || configuration == null) {
            Logger.w(TAG, "initialize: context and configuration are required.")
            return
        }
        GamebaseToastLogger.initialize(context, configuration)
    }

    fun setCrashListener(listener: CrashListener?) {
        // A null listener leaves any current one in place instead of clearing it.
        if (listener != null) GamebaseToastLogger.setCrashListener(listener)
    }

    fun setLoggerListener(listener: LoggerListener?) {
        if (listener != null) GamebaseToastLogger.setLoggerListener(listener)
    }

    fun setUserField(key: String?, value: Any?) {
        if (key == null || value == null) {
            Logger.w(TAG, "setUserField: key and value are required.")
            return
        }
        GamebaseToastLogger.setUserField(key, value)
    }

    fun logError(message: String?, throwable: Throwable?, userFields: MutableMap<String, String>?) {
        // Without a throwable nothing is reported; only the warning is logged.
        if (throwable == null) {
            Logger.w(TAG, "report: a throwable is required.")
            return
        }
        GamebaseToastLogger.logError(message ?: "", throwable, userFields ?: emptyMap())
    }
}
