package com.pridalio.android.gamebase.analyticsimpl

import android.content.Context
import com.pridalio.android.gamebase.logging.LoggerDelegate
import com.pridalio.android.gamebase.toastlogger.LoggerConfiguration
import com.pridalio.android.gamebase.toastlogger.data.CrashListener
import com.pridalio.android.gamebase.toastlogger.data.LoggerListener
import logger.LogLevel

/**
 * Exposes LoggerDelegate as static methods for Java callers. Each method forwards its arguments as
 * given.
 */
class LoggerStaticWrapper {
    companion object {
        @JvmStatic
        fun log(logLevel: LogLevel, param2: String?) {
            LoggerDelegate.log(logLevel, param2)
        }

        @JvmStatic
        fun log(logLevel: LogLevel, param2: String?, param3: MutableMap<String, String>?) {
            LoggerDelegate.log(logLevel, param2, param3)
        }

        @JvmStatic
        fun log(logLevel: LogLevel, param2: String?, vararg args: Any?) {
            // The spread operator passes the elements one by one rather than as a single array
            // argument.
            LoggerDelegate.log(logLevel, param2, *args)
        }

        @JvmStatic
        fun initialize(param: Context?, param2: LoggerConfiguration?) {
            LoggerDelegate.initialize(param, param2)
        }

        @JvmStatic
        fun setCrashListener(param: CrashListener?) {
            LoggerDelegate.setCrashListener(param)
        }

        @JvmStatic
        fun setLoggerListener(param: LoggerListener?) {
            LoggerDelegate.setLoggerListener(param)
        }

        @JvmStatic
        fun logObject(param: String?, param2: Any?) {
            LoggerDelegate.setUserField(param, param2)
        }

        @JvmStatic
        fun logError(param: String?, param2: Throwable?, param3: MutableMap<String, String>?) {
            LoggerDelegate.logError(param, param2, param3)
        }
    }
}
