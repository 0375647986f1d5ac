/*
 * Implementations read through the given context; what fallback changes is left to each one.
 */
package com.pridalio.android.gamebase.localization

import android.content.Context

/**
 * Reads a localized-string file as text; null when it can not be read.
 */
interface LocalizedStringProvider {
    fun loadString(context: Context, target: String, fallback: Boolean): String?
}
