package com.pridalio.android.gamebase.toastlogger.data

import logger.Priority

// Converts the logger's priority into a Gamebase log level with the same name and value.
internal fun Priority.toGbLogLevel(): LogLevel {
    return LogLevel(this.name(), this.value)
}
