/*
 * Parses a dotted version string into five parts and orders versions part by part. One regex
 * splits the input into major, minor, patch, pre-release and build parts, and each part becomes
 * "0" when it is absent or empty. compareTo checks the pairs in that order and stops at the first
 * difference, while equals and hashCode use the raw part strings.
 */
package com.pridalio.android.gamebase.support

/**
 * Class for version matching
 */
class Version(input: String = "0") {
    private val major: VersionPart

    private val minor: VersionPart

    private val patch: VersionPart

    private val preRelease: VersionPart

    private val buildMeta: VersionPart

    init {
        // Every group is optional, so find matches any input, even an empty string; "1.2.3-beta"
        // gives "1", "2", "3", "beta" and an empty fifth group.
        val result: MatchResult? = Regex("(\\d*)[.]?(\\d*)[.]?(\\d*)[-]?(\\w+)?[-]?(\\w+)?").find(input)

        // Dropping group 0, the whole match, leaves five captures indexed 0 to 4.
        val parts = result?.groupValues?.drop(1)

        major = VersionPart(parts, 0)
        minor = VersionPart(parts, 1)
        patch = VersionPart(parts, 2)
        preRelease = VersionPart(parts, 3)
        buildMeta = VersionPart(parts, 4)
    }

    operator fun compareTo(other: Version): Int {
        val list = listOf(
            major to other.major,
            minor to other.minor,
            patch to other.patch,
            preRelease to other.preRelease,
            buildMeta to other.buildMeta
        )

        return compareFrom(list, 0)
    }

    /**
     * Returns -1 or 1 at the first differing part and 0 only after all five pairs tie.
     */
    private fun compareFrom(list: List<Pair<VersionPart, VersionPart>>, i: Int): Int {
        val result = list[i].first.compareValue(list[i].second)

        if (result < 0) return -1
        if (result > 0) return 1

        val next = i + 1

        return when {
            next >= list.size -> 0
            else -> compareFrom(list, next)
        }
    }

    /**
     * Compares raw strings, so Version("01") is not equal to Version("1") even though compareTo
     * returns 0 for them.
     */
    override fun equals(other: Any?): Boolean {
        return when (other) {
            is Version -> major == other.major &&
                    minor == other.minor &&
                    patch == other.patch &&
                    preRelease == other.preRelease &&
                    buildMeta == other.buildMeta
            else -> false
        }
    }

    override fun hashCode(): Int {
        var result = major.hashCode()
        result = 31 * result + minor.hashCode()
        result = 31 * result + patch.hashCode()
        result = 31 * result + preRelease.hashCode()
        result = 31 * result + buildMeta.hashCode()
        return result
    }

    private class VersionPart(val value: String = "0") {
        // Falls back to "0" when the part is missing or empty
        constructor(parts: Array<String>?, at: Int) : this(
            if (parts == null || parts.isEmpty() || at < 0 || at >= parts.size || parts[at].isEmpty()) "0" else parts[at]
        )

        constructor(parts: List<String>?, at: Int) : this(parts?.toTypedArray(), at)

        /**
         * If possible, convert it to an integer and compare it as an integer.
         * In other cases, compare strings simply.
         * @param other Comparison target object
         * @return 0 if same, greater than 0 if this is bigger, less than 0 if other is bigger
         */
        fun compareValue(other: VersionPart): Int {
            val a = value.toIntOrNull()
            val b = other.value.toIntOrNull()

            // Numbers rank above non-numbers, so "1.0.0" beats "1.0.0-beta" because the default
            // "0" is numeric and "beta" is not; two non-numbers compare as plain strings.
            return when {
                a != null && b != null -> a.compareTo(b)
                a != null && b == null -> 1
                a == null && b != null -> -1
                else -> value.compareTo(other.value)
            }
        }

        override fun equals(other: Any?): Boolean {
            if (other == null) return false
            if (other !is VersionPart) return false
            return value == other.value
        }

        override fun hashCode(): Int {
            return value.hashCode()
        }
    }
}
