/*
 * Checks JSON round trips for ReportedInfoContainer, LanguageByLaunching and JsonUtil maps. It
 * also checks how Version strings are ordered and how UrlQueryUtil joins a query onto a URL.
 */
package basetest

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.JsonUtil
import com.pridalio.android.gamebase.internalreport.rule.ReportedInfoContainer
import com.pridalio.android.gamebase.language.LanguageByLaunching
import com.pridalio.android.gamebase.support.Version
import com.pridalio.android.gamebase.util2.UrlQueryUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonAndVersionTest {
    @Test
    fun dataClassGoesToJsonAndBack() {
        val info = ReportedInfoContainer(100L, 200L, intervalStep = 2, issueOccurred = true)
        assertEquals(info, ReportedInfoContainer.from(info.toJsonString()))
        // from answers null, rather than throwing, for null or unparsable text.
        assertNull(ReportedInfoContainer.from(null))
        assertNull(ReportedInfoContainer.from("not json"))

        val error = GamebaseException("launching", 2001, "language")
        // LanguageByLaunching reads the languages from the JSON kept in the error's language
        // extra.
        error.putExtra("language", """{"defaultLanguage":"en","deviceLanguage":"ko"}""")
        val language = LanguageByLaunching.parse(error)!!
        assertEquals("en", language.defaultLanguage)
        assertEquals("ko", language.deviceLanguage)

        // Nested objects become maps and arrays become lists; a JSON null stays as a key with a
        // null value.
        val map = JsonUtil.toMap("""{"log":{"policy":"ON","level":3},"list":[1,"a"],"none":null}""")
        assertEquals(mapOf("policy" to "ON", "level" to 3), map["log"])
        assertEquals(listOf(1, "a"), map["list"])
        assertTrue(map.containsKey("none") && map["none"] == null)
        // The round trip is checked on the map without its null entry.
        assertEquals(map - "none", JsonUtil.toMap(JsonUtil.toJSONString(map - "none")))
    }

    @Test
    fun versionsCompareByNumberThenPreRelease() {
        // Components compare as numbers, so 10 ranks above 9. A release ranks above its
        // pre-releases, and alpha comes before beta.
        assertTrue(Version("1.2.10") > Version("1.2.9"))
        assertTrue(Version("2.0") > Version("1.9.9"))
        assertTrue(Version("1.0.0") > Version("1.0.0-beta"))
        assertTrue(Version("1.0.0-alpha") < Version("1.0.0-beta"))
        // A missing component orders as zero, yet equality is stricter, since 1.01 and 1.1 are
        // unequal.
        assertEquals(0, Version("1.1").compareTo(Version("1.1.0")))
        assertNotEquals(Version("1.01"), Version("1.1"))
    }

    @Test
    fun queryIsAppendedOnce() {
        val query = UrlQueryUtil.buildQueryString(linkedMapOf("a" to "1", "b" to "2"))
        assertEquals("https://h/p?a=1&b=2", UrlQueryUtil.appendQuery("https://h/p", query))
        // A trailing ? is reused, an existing query is joined with &, and a null query leaves the
        // URL unchanged.
        assertEquals("https://h/p?a=1&b=2", UrlQueryUtil.appendQuery("https://h/p?", query))
        assertEquals("https://h/p?x=0&a=1&b=2", UrlQueryUtil.appendQuery("https://h/p?x=0", query))
        assertEquals("https://h/p", UrlQueryUtil.appendQuery("https://h/p", null))
    }
}
