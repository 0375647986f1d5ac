/*
 * Separates a setting that was read, with its text behind value(), from one that was absent.
 */
package com.pridalio.android.gamebase.base.util

/**
 * A setting read from the manifest or the resources: [Found] with its text, or [NotFound].
 */
sealed class ConfigValue {
    class Found(private val value: String) : ConfigValue() {
        fun value(): String = value
    }

    object NotFound : ConfigValue()
}
