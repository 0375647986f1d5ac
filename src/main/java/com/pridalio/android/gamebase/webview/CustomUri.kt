/*
 * Parses a URL text once into a lowercased scheme, a host-and-path and a decoded query map. Those
 * three drive equality and hashing, so texts differing only in fragment, trailing slash or
 * parameter order compare equal.
 */
package com.pridalio.android.gamebase.webview

import java.net.URLDecoder

/**
 * A URL split into scheme, host and path, and query parameters. Two CustomUri are equal when all
 * three are equal, whatever the order of the parameters.
 */
class CustomUri(uri: String) {
    private val scheme: String
    private val hostAndPath: String
    val queryParams: MutableMap<String, String> = LinkedHashMap()

    init {
        val withoutFragment = uri.substringBefore('#')
        val schemeEnd = withoutFragment.indexOf(':')
        scheme = if (schemeEnd > 0) withoutFragment.substring(0, schemeEnd).lowercase() else ""
        val rest = withoutFragment.substring(schemeEnd + 1).removePrefix("//")
        hostAndPath = rest.substringBefore('?').trimEnd('/')
        if (rest.contains('?')) {
            rest.substringAfter('?').split('&').filter { it.isNotEmpty() }.forEach {
                // A part without "=" maps to an empty value, and a repeated key keeps its last
                // value.
                queryParams[decode(it.substringBefore('='))] = decode(it.substringAfter('=', ""))
            }
        }
    }

    /** The scheme, in lower case ("" when the text has none). */
    fun scheme(): String = scheme

    override fun equals(other: Any?): Boolean =
        other is CustomUri && scheme == other.scheme && hostAndPath == other.hostAndPath &&
            queryParams == other.queryParams

    /**
     * Map hash codes do not depend on order, which keeps hashCode in step with equals.
     */
    override fun hashCode(): Int = (scheme.hashCode() * 31 + hostAndPath.hashCode()) * 31 + queryParams.hashCode()

    override fun toString(): String = "CustomUri($scheme://$hostAndPath$queryParams)"

    private fun decode(s: String): String = try {
        // A malformed percent sequence leaves the part undecoded instead of failing the parse.
        URLDecoder.decode(s, "UTF-8")
    } catch (e: IllegalArgumentException) {
        s
    }
}
