/*
 * Static entry points, marked @JvmStatic so Java can call them without Companion, that forward
 * each call unchanged to LoggerDelegate. The wrapper holds no state and adds no checks, so nulls
 * and call order are whatever LoggerDelegate accepts.
 */
package com.pridalio.android.gamebase.analyticsimpl

import android.content.Context
import com.pridalio.android.gamebase.logging.LoggerDelegate
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import logging.LogLevel

class LoggerStaticWrapper {
    companion object {
        @JvmStatic
        fun log(logLevel: LogLevel, message: String?) {
            LoggerDelegate.log(logLevel, message)
        }

        @JvmStatic
        fun log(logLevel: LogLevel, message: String?, userFields: MutableMap<String, String>?) {
            LoggerDelegate.log(logLevel, message, userFields)
        }

        @JvmStatic
        fun log(logLevel: LogLevel, format: String?, vararg args: Any?) {
            // The spread operator passes args as separate elements; without it the delegate would
            // receive the whole array as a single argument.
            LoggerDelegate.log(logLevel, format, *args)
        }

        @JvmStatic
        fun initialize(context: Context?, configuration: LoggerConfiguration?) {
            LoggerDelegate.initialize(context, configuration)
        }

        @JvmStatic
        fun setCrashListener(listener: CrashListener?) {
            LoggerDelegate.setCrashListener(listener)
        }

        @JvmStatic
        fun setLoggerListener(listener: LoggerListener?) {
            LoggerDelegate.setLoggerListener(listener)
        }

        @JvmStatic
        fun setUserField(key: String?, value: Any?) {
            LoggerDelegate.setUserField(key, value)
        }

        @JvmStatic
        fun logError(message: String?, throwable: Throwable?, userFields: MutableMap<String, String>?) {
            LoggerDelegate.logError(message, throwable, userFields)
        }
    }
}
