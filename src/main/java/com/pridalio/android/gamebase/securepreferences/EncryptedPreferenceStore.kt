package com.pridalio.android.gamebase.securepreferences

import android.content.Context
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.preferences.decryptValue
import com.pridalio.android.gamebase.base.preferences.encryptValue
import com.pridalio.android.gamebase.base.preferences.getKeyHash
import com.pridalio.android.gamebase.base.preferences.hashKey
import com.pridalio.android.gamebase.reportInternalException
import com.pridalio.android.gamebase.reportInternalMessage

/**
 * Manages reading/writing encrypted values to [PreferencesUtil] with self-consistency verification.
 *
 * On [putEncrypted], the value is encrypted, written, then immediately reloaded and decrypted.
 * If the decrypted result does not match the original, the write is retried once.
 * If the retry also fails, the entry is removed and the failure is reported.
 *
 * On [getDecrypted]:
 * - returns the default value if the key is absent from storage or the stored string is null
 * - returns null if decryption yields null
 * - returns the default value and removes the entry if the decrypted result contains
 *   a broken character
 */
class EncryptedPreferenceStore(val context: Context) {

    /**
     * Holds the key hash after the first call, so getKeyHash runs only once per store instance.
     */
    private var cachedKey: String? = null

    fun getEncryptionKey(context: Context): String {
        // Once cached, the value is returned whatever context is passed; only the first caller's
        // context is used to compute it.
        return cachedKey ?: getKeyHash(context).also { cachedKey = it }
    }

    /**
     * Encrypts [value] and writes it to SharedPreferences under a hashed [key].
     *
     * After writing, immediately calls [getDecrypted] to confirm the stored value
     * decrypts back to the original [value]. If not, the write is retried once.
     * On second failure, the entry is removed entirely and a GamebaseException is reported.
     *
     * Thread-safe: synchronized on this instance so concurrent puts for the same
     * key don't interleave between encrypt and write.
     */
    @Synchronized
    fun putEncrypted(key: String, value: String) {
        // Entries are stored under hashKey(context, key), so contains, getDecrypted and remove
        // must hash the key the same way to find them.
        PreferencesUtil.putString(
            hashKey(context, key),
            encryptValue(context, value, getEncryptionKey(context))
        )

        // Self-consistency check: verify round-trip correctness immediately after write.
        val decrypted = getDecrypted(key, null)
        // Reading back with a null default means an absent entry, a null decryption or a broken
        // character all come back as null, which never equals the non-null value, so each triggers
        // the retry.
        if (value != decrypted) {
            // First mismatch - retry the write once.
            PreferencesUtil.putString(
                hashKey(context, key),
                encryptValue(context, value, getEncryptionKey(context))
            )

            // Second and final self-consistency check.
            val retryDecrypted = getDecrypted(key, null)
            if (value != retryDecrypted) {
                // Two consecutive mismatches: remove the entry and report the failure.
                remove(key)
                val errorMsg = "encryptAndPut($key) != decrypted result : length ${value.length}, " +
                    "decrypted length ${decrypted?.length} or ${retryDecrypted?.length}."
                val exception = GamebaseException(
                    "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2",
                    33,
                    errorMsg
                )
                Logger.e("PreferenceEncryptUtilV2", "Exception from encryptAndPut().")
                reportInternalException("PreferenceEncryptUtilV2.encryptAndPut", null, exception)
            }
        }
    }

    /**
     * This only checks that the hashed key exists, so it returns true even when the stored value
     * would fail to decrypt.
     */
    fun contains(key: String): Boolean = PreferencesUtil.contains(hashKey(context, key))

    /**
     * Reads and decrypts the value associated with [key].
     *
     * Returns [defaultValue] in any of these cases:
     * - the key does not exist in storage
     * - the stored value is null
     * - the decrypted value contains a broken character (the entry is then removed and reported)
     *
     * Returns null when decryption yields null.
     */
    fun getDecrypted(key: String, defaultValue: String?): String? {
        val hashedKey = hashKey(context, key)
        // An absent key returns the default without attempting decryption.
        if (!PreferencesUtil.contains(hashedKey)) {
            return defaultValue
        }

        val value = PreferencesUtil.getString(hashedKey, null)
        if (value == null) {
            return defaultValue
        }

        val decryptedValue = decryptValue(context, value, getEncryptionKey(context))
        // A null decryption returns null rather than defaultValue, and the entry is left in
        // storage.
        if (decryptedValue == null) {
            return null
        }

        // U+FFFD is the Unicode replacement character, which appears where bytes could not be
        // decoded as text, so such a result is treated as corrupt.
        if (listOf("\ufffd", "\ufffd").any(decryptedValue::contains)) {
            // Removing the entry means the next read takes the absent-key path and returns the
            // default.
            remove(key)
            val errorMsg = "getAndDecrypt($key) has broken character (length ${decryptedValue.length})"
            Logger.e("PreferenceEncryptUtilV2", errorMsg)
            reportInternalMessage(errorMsg)
            return defaultValue
        }

        return decryptedValue
    }

    fun remove(key: String) {
        PreferencesUtil.remove(hashKey(context, key))
    }
}
