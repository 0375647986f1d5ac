/*
 * A callback with one method per outcome of a log entry; each gets the entry, plus the error or
 * the filter that applies.
 */
package com.pridalio.android.gamebase.toastlogger.data

import com.pridalio.android.gamebase.base.GamebaseException

/**
 * Hears what became of each log: sent, failed, kept to be sent later, or filtered.
 */
interface LoggerListener {
    fun onSuccess(log: LogEntry)

    fun onError(log: LogEntry, exception: GamebaseException)

    fun onSave(log: LogEntry)

    fun onFilter(log: LogEntry, filter: LogFilter)
}
