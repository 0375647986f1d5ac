/*
 * Funnels every report function into internalError, which logs a warning and then passes the call
 * on to internalErrorSink when one is set. The wrappers differ only in argument types and
 * defaults, so extras reach the sink as a Map, a JSONObject or null.
 */
package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import org.json.JSONObject

/**
 * Where the report functions send, set through GamebaseWebSocket.setInternalReport(Provider) (InternalReport.kt).
 */
@Volatile
internal var internalErrorSink: ((feature: String, message: String?, exception: Throwable?, extras: Any?) -> Unit)? = null

internal fun internalError(feature: String, message: String?, exception: Throwable?, extras: Any?) {
    Logger.w("GamebaseInternalReport", "$feature: $message")
    // With no sink the call only logs; the volatile field makes a sink set on one thread visible
    // to reports from others.
    internalErrorSink?.invoke(feature, message, exception, extras)
}

/**
 * JvmOverloads gives Java callers versions taking one to four arguments, with the missing ones
 * null.
 */
@JvmOverloads
fun report(feature: String, message: String? = null, exception: Throwable? = null, extras: Map<String, Any?>? = null) =
    internalError(feature, message, exception, extras)

fun reportInternal(feature: String, message: String, exception: Throwable? = null, extras: JSONObject? = null) =
    internalError(feature, message, exception, extras)

fun reportGamebaseInternal(feature: String, message: String, exception: Throwable?, extras: JSONObject) =
    internalError(feature, message, exception, extras)

fun reportInternalException(feature: String, message: String?, exception: GamebaseException) =
    internalError(feature, message, exception, null)

fun reportInternalMessage(message: String) = internalError("GamebaseInternal", message, null, null)

fun reportGamebaseInternalError(feature: String, message: String, exception: GamebaseException) =
    internalError(feature, message, exception, null)

fun sendInternalReport(feature: String, reason: String, exception: GamebaseException) =
    internalError(feature, reason, exception, null)
