/*
 * Joins query strings onto URLs. buildQueryString yields &key=value pairs, and appendQuery drops
 * one leading & before attaching the result.
 */
package com.pridalio.android.gamebase.util2

import java.net.URI

internal object UrlQueryUtil {
    @JvmStatic
    fun appendQuery(url: String, query: String?): String {
        val q = when {
            query.isNullOrEmpty() -> ""
            query.startsWith("&") -> query.removePrefix("&")
            else -> query
        }

        val isFirstQuery = try {
            val uri = URI(url)
            uri.query.isNullOrEmpty()
        } catch (e: Exception) {
            !url.contains('?') || url.endsWith("?")
        }

        return if (q.isEmpty()) url
        else if (isFirstQuery) url.removeSuffix("?") + "?$q"
        else "$url&$q"
    }

    /**
     * For the map {a=1, b=2} this gives "&a=1&b=2" in the map's iteration order, with keys and
     * values inserted as given. Null or empty input gives "".
     */
    @JvmStatic
    fun buildQueryString(queries: Map<String, String>?): String =
        if (queries.isNullOrEmpty()) ""
        else queries.map { "&${it.key}=${it.value}" }.reduce { acc, s -> acc + s }
}
