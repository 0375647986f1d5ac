/*
 * Throws IllegalArgumentException for null or empty arguments and for contexts that must be
 * Activities but are not; the validate methods only forward to the check methods.
 */
package com.pridalio.android.gamebase.exceptions

import android.app.Activity
import android.content.Context

/**
 * Argument checks: each throws [IllegalArgumentException] with the given message when it fails.
 */
object Validator {
    @JvmStatic
    fun checkNotNull(value: Any?, message: String) {
        if (value == null) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun validateNotNull(value: Any?, message: String) = checkNotNull(value, message)

    @JvmStatic
    fun checkNotEmpty(value: String?, message: String) {
        // Only null and "" fail; a blank " " passes.
        if (value.isNullOrEmpty()) throw IllegalArgumentException(message)
    }

    @JvmStatic
    fun validateNotEmpty(value: String?, message: String) = checkNotEmpty(value, message)

    /**
     * @param mustBeActivity whether the context has to be an Activity.
     */
    @JvmStatic
    fun checkContext(context: Context?, mustBeActivity: Boolean) {
        // A null context fails with the message "context" before the Activity test. With
        // mustBeActivity false, any context passes.
        checkNotNull(context, "context")
        if (mustBeActivity && context !is Activity) throw IllegalArgumentException("context must be an Activity.")
    }
}
