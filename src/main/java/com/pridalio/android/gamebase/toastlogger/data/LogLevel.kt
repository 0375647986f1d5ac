/*
 * Pairs a display name, which toString returns, with the value sent to the collector.
 */
package com.pridalio.android.gamebase.toastlogger.data

/** Level of a [LogEntry]: its name and the value the log collector receives. */
class LogLevel(val name: String, val value: String) {
    override fun toString(): String = name
}
