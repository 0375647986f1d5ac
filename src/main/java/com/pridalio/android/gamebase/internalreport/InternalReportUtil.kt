/*
 * Runs a command through a ReportStrategy together with a history record kept in shared
 * preferences under a per-key prefixed name. The strategy receives the current time, the parsed
 * record and callbacks to save it as JSON or delete it. A separate function deletes the record
 * directly. The constants hold shared time units and retry limits.
 */
package com.pridalio.android.gamebase.internalreport

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.reportpolicy.ReportStrategy

internal const val BACKOFF_MULTIPLIER = 2.0
internal const val ONE = 1L
internal const val MILLIS_PER_SECOND = 1000L
internal const val MILLIS_PER_MINUTE = 60000L
internal const val MILLIS_PER_HOUR = 3600000L
internal const val MILLIS_PER_DAY = 86400000L

internal const val MIN_RETRY_COUNT = 3
internal const val MAX_RETRY_COUNT = 5

/**
 * For id "abc" this gives "gamebase.internal.report.duplication.checker.abc", keeping these
 * records in their own namespace.
 */
private fun prefixKey(id: String): String = "gamebase.internal.report.duplication.checker.$id"

/**
 * Whether the command runs, and whether history is saved or reset, is decided inside tryExecute;
 * this function only wires the stored state and callbacks.
 */
internal fun ignoreDuplicatedCommand(key: String, rule: ReportStrategy, command: () -> Unit) {
    val prefKey: String = prefixKey(key)
    rule.tryExecute(
        System.currentTimeMillis(),
        ReportedInfoContainer.from(readPreference(prefKey)),
        saveHistoryFunc = { reportInfo ->
            PreferencesUtil.Preferences.putString(prefKey, reportInfo.toJsonString())
        },
        resetHistoryFunc = prefKey.getRemovePreferenceFunc(),
        commandFunc = command
    )
}

private fun readPreference(key: String): String? {
    // A missing key yields null before any read.
    if (PreferencesUtil.contains(key).not()) return null
    return PreferencesUtil.Preferences.getString(key, null)
}

/**
 * The lambda captures the prefixed key, so calling it later removes exactly that record.
 */
private fun String.getRemovePreferenceFunc(): () -> Unit {
    return {
        PreferencesUtil.Preferences.remove(this)
    }
}

internal fun removeDuplicationRecord(key: String) {
    val prefKey = prefixKey(key)
    val removePreferenceFunc = prefKey.getRemovePreferenceFunc()
    removePreferenceFunc()
}
