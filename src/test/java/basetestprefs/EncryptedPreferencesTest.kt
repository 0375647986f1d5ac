/*
 * Checks the encrypted preference store against the plain preference layer beneath it. Values go
 * in through the store, are read raw through PreferencesUtil under the hashed key, and come back
 * through a new store instance. A one-shot migration is checked to move plain entries under
 * encryption. The shared internalErrorSink is swapped so that failure reports can be collected and
 * searched for leaked values.
 */
package basetestprefs

import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.preferences.hashKey
import com.pridalio.android.gamebase.base.preferences.runAESEncryption
import com.pridalio.android.gamebase.internalErrorSink
import com.pridalio.android.gamebase.base.preferences.migration.migrate1To2
import com.pridalio.android.gamebase.securepreferences.EncryptedPreferenceStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Cipher

@RunWith(RobolectricTestRunner::class)
class EncryptedPreferencesTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Runs before each test because the store and the raw reads and writes both go through
        // PreferencesUtil.
        PreferencesUtil.initialize(context)
    }

    @Test
    fun valueIsStoredEncryptedAndReadBack() {
        val store = EncryptedPreferenceStore(context)
        store.putEncrypted("auth_last_logged_in_user_id", "user-1")

        // The raw entry sits under the hashed key, not the plain name. The raw!! makes a missing
        // entry fail here instead of reaching the contains check below.
        val raw = PreferencesUtil.getString(hashKey(context, "auth_last_logged_in_user_id"), null)
        assertFalse(raw!!.contains("user-1"))
        assertTrue(store.contains("auth_last_logged_in_user_id"))
        // A fresh store reads the value back, so decryption does not depend on state held by the
        // instance that wrote it.
        assertEquals("user-1", EncryptedPreferenceStore(context).getDecrypted("auth_last_logged_in_user_id", null))

        PreferencesUtil.putString(hashKey(context, "broken"), raw.reversed())
        // Reversed ciphertext cannot be decrypted, and the result is null, not the given default.
        // The default is returned only for a missing key, as after the remove below.
        assertNull(store.getDecrypted("broken", "default"))

        store.remove("auth_last_logged_in_user_id")
        assertEquals("default", store.getDecrypted("auth_last_logged_in_user_id", "default"))
    }

    @Test
    fun migrationMovesPlainValuesUnderEncryption() {
        PreferencesUtil.putString("guest_uuid", "guest-7")
        // The Long 42 comes back below as the string "42", because the store reads values as
        // strings.
        PreferencesUtil.putLong("launching_last_checked_notice_time", 42L)

        migrate1To2(context)

        val store = EncryptedPreferenceStore(context)
        assertFalse(PreferencesUtil.contains("guest_uuid"))
        assertFalse(PreferencesUtil.contains("launching_last_checked_notice_time"))
        assertEquals("guest-7", store.getDecrypted("guest_uuid", null))
        assertEquals("42", store.getDecrypted("launching_last_checked_notice_time", null))
    }

    @Test
    fun failedReadsAndWritesReportNoPlaintext() {
        val reports = CopyOnWriteArrayList<String>()
        val sink = internalErrorSink
        // Collects each report as its message plus the exception's message. The previous sink is
        // put back in finally, so later tests keep the normal sink even if an assert fails.
        internalErrorSink = { _, message, e, _ -> reports.add("$message ${e?.message}") }
        try {
            val store = EncryptedPreferenceStore(context)
            // A value written without this installation's prefix, as before a reinstall.
            PreferencesUtil.putString(
                hashKey(context, "other_install"),
                runAESEncryption(Cipher.ENCRYPT_MODE, "secret-1", store.getEncryptionKey(context))
            )
            assertNull(store.getDecrypted("other_install", null))
            // A value holding U+FFFD fails both write checks.
            store.putEncrypted("odd_value", "secret-2\ufffd")
            assertFalse(store.contains("odd_value"))
        } finally {
            internalErrorSink = sink
        }
        // The failed read and the failed write each add a report, and no report may carry
        // "secret-1" or "secret-2".
        assertTrue(reports.size >= 2)
        assertFalse(reports.any { it.contains("secret-") })
    }
}
