/*
 * Pairs a localized string container with a SUCCESS or FAIL status and an optional exception,
 * built only through the Factory functions. The secondary constructor wraps a raw string in a
 * GamebaseLocalizedStringContainer, and a null input falls through to an empty container, so
 * container is never null.
 */
package com.pridalio.android.gamebase.language

import com.pridalio.android.gamebase.localization.GamebaseLocalizedStringContainer

class LocalizedStringsResult private constructor(container: GamebaseLocalizedStringContainer?, val status: Status, val exception: Exception? = null) {
    /**
     * A null raw string becomes a null container here, which the container property then replaces
     * with an empty one.
     */
    private constructor(localizedStringsRaw: String?, status: Status, exception: Exception? = null) : this(
        if (localizedStringsRaw != null) GamebaseLocalizedStringContainer(localizedStringsRaw) else null, status, exception)

    enum class Status {
        SUCCESS, FAIL,
    }

    companion object Factory {
        fun success(localizedStringsRaw: String): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.SUCCESS)
        }

        /**
         * A failure may still carry a parsed raw string; isSuccess is false regardless of content.
         */
        fun failure(localizedStringsRaw: String?, exception: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(localizedStringsRaw, Status.FAIL, exception)
        }

        fun success(container: GamebaseLocalizedStringContainer): LocalizedStringsResult {
            return LocalizedStringsResult(container, Status.SUCCESS)
        }

        fun failure(container: GamebaseLocalizedStringContainer?, exception: Exception? = null): LocalizedStringsResult {
            return LocalizedStringsResult(container, Status.FAIL, exception)
        }
    }

    val container: GamebaseLocalizedStringContainer = container ?: GamebaseLocalizedStringContainer()

    fun isSuccess(): Boolean {
        return status == Status.SUCCESS
    }
}
