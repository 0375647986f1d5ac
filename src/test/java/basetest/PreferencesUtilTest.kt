/*
 * Checks that every way of reaching PreferencesUtil reads and writes the same preferences,
 * including JSON maps and removal. This covers the Store object, the static helpers, instance,
 * Preferences, Companion and write.
 */
package basetest

import com.pridalio.android.gamebase.base.PreferencesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PreferencesUtilTest {
    @Before
    fun setUp() {
        // Each test initializes the store with the application before any access.
        PreferencesUtil.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun everyAccessFormSharesOneStore() {
        PreferencesUtil.Store.putString("auth_last_logged_in_provider", "guest")
        assertEquals("guest", PreferencesUtil.getString("auth_last_logged_in_provider", null))
        // The default x is ignored because the value written through Store is found.
        assertEquals("guest", PreferencesUtil.instance.getString("auth_last_logged_in_provider", "x"))
        assertEquals("guest", PreferencesUtil.Preferences.getString("auth_last_logged_in_provider", null))

        PreferencesUtil.put("terms_sequence", 7)
        assertEquals(7, PreferencesUtil.getInt("terms_sequence", -1))
        PreferencesUtil.Companion.putLong("launching_last_checked_notice_time", 1234L)
        assertEquals(1234L, PreferencesUtil.getLong("launching_last_checked_notice_time", 0L))
        PreferencesUtil.write("init_last_user_zone_type", "real")
        assertEquals("real", PreferencesUtil.Store.getString("init_last_user_zone_type", null))

        // Nested maps are stored as JSON and read back as equal nested maps by either getter.
        PreferencesUtil.Store.putJson("authExtraParams", mapOf("a" to "b", "n" to mapOf("c" to 1)))
        assertEquals(mapOf("a" to "b", "n" to mapOf("c" to 1)), PreferencesUtil.getMap("authExtraParams"))
        assertEquals(PreferencesUtil.getMap("authExtraParams"), PreferencesUtil.Store.getJsonMap("authExtraParams"))

        PreferencesUtil.Preferences.remove("auth_last_logged_in_provider")
        // A removal through one form shows through the others, and a missing map reads as null.
        assertFalse(PreferencesUtil.contains("auth_last_logged_in_provider"))
        PreferencesUtil.Store.remove("authExtraParams")
        assertNull(PreferencesUtil.getMap("authExtraParams"))
    }
}
