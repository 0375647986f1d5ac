/*
 * Runs a callback only outside a fixed list of test package names, and adds a map lookup with a
 * default.
 */
package com.pridalio.android.gamebase.support

import android.content.Context

object TestPackageGuard {

    @JvmStatic
    fun runUnlessTestPackage(context: Context, runnable: () -> Unit) {
        // Exceptions from the package check or the runnable are caught and dropped.
        try {
            if (listOf(
                    "com.pridalio.android.gamebase.base.test",
                    "com.pridalio.android.gamebase.test",
                    "com.pridalio.tapdev.test",
                    "com.pridalio.gbhandev.test"
                ).all { it != context.packageName }
            ) {
                runnable()
            }
        } catch (e: Exception) {
        }
    }

    fun <K, V> Map<out K, V>.valueOrDefault(key: K, default: V): V {
        // A key that maps to null also yields default.
        return if (this.containsKey(key)) this[key] ?: default else default
    }
}
