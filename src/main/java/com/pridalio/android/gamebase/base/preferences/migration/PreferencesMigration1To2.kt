/*
 * Moves stored preferences from the version 1 layout to the version 2 layout, in which each value
 * is encrypted and stored under a hashed key. Each migration is a chain of function values joined
 * with Arrow's andThen. The chain keeps only keys present in the store and reads their values into
 * (originalKey, "", value) triples. It then optionally decrypts them with the version 1 AES scheme
 * and re-encrypts them into (originalKey, hashedKey, encryptedValue) triples. Finally it writes
 * each one under the hashed key and deletes the original key. An entry that fails any step drops
 * out of the list, so its old key is neither overwritten nor removed.
 */
package com.pridalio.android.gamebase.base.preferences.migration

import android.content.Context
import arrow.core.andThen
import arrow.core.curried
import com.pridalio.android.gamebase.base.PreferencesUtil
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.base.preferences.encryptValue
import com.pridalio.android.gamebase.base.preferences.hashKey
import com.pridalio.android.gamebase.crypto.AesStringDecryptor
import com.pridalio.android.gamebase.securepreferences.EncryptedPreferenceStore

/**
 * curried()(context) fixes the Context argument, turning the two-argument encrypt step into a
 * one-argument function of the list so it fits the andThen chain.
 */
private val migrateNotEncryptedStringValues: (Context, List<String>) -> List<Triple<String, String, String>> =
    { context, keys ->
        removeNotExistKeys
            .andThen(getStringValueFromPreference)
            .andThen(encryptPreferencesEncryptSpecV2.curried()(context))
            .andThen(putPreference)
            .andThen(removePreference)
            .invoke(keys)
    }
private val migrateNotEncryptedLongValues: (Context, List<String>) -> List<Triple<String, String, String>> =
    { context, keys ->
        removeNotExistKeys
            .andThen(getLongValueFromPreference)
            .andThen(encryptPreferencesEncryptSpecV2.curried()(context))
            .andThen(putPreference)
            .andThen(removePreference)
            .invoke(keys)
    }
/**
 * Unlike the other two chains, this one decrypts with the version 1 scheme before re-encrypting,
 * because these values were already stored encrypted.
 */
private val migrateEncryptedStringValues: (Context, List<String>) -> List<Triple<String, String, String>> =
    { context, keys ->
        removeNotExistKeys
            .andThen(getStringValueFromPreference)
            .andThen(decryptPreferencesEncryptSpecV1.curried()(context))
            .andThen(encryptPreferencesEncryptSpecV2.curried()(context))
            .andThen(putPreference)
            .andThen(removePreference)
            .invoke(keys)
    }

/**
 * Runs the three chains one after another. Migrated keys are removed from the store, so on a later
 * run removeNotExistKeys filters them out and they are not processed twice.
 */
internal fun migrate1To2(context: Context) {
    Logger.d(
        "PreferencesMigration1To2",
        "migrate1to2"
    )
    // Migration 1 to 2 not encrypted keys (string)
    migrateNotEncryptedStringValues(context, notEncryptedStringKeys)
    // Long values become decimal strings before encryption, so 12345 is stored as the encrypted
    // form of "12345".
    migrateNotEncryptedLongValues(context, notEncryptedLongKeys)
    // Migration 1 to 2 encrypted keys (string)
    migrateEncryptedStringValues(context, encryptedStringKeys)
}

private val notEncryptedStringKeys =
    listOf(
        "device_key",
        "guest_uuid",
        "auth_last_logged_in_provider",
        "auth_gamebase_token",
        "gamebase_sub_code",
        "authExtraParams"
    )

private val notEncryptedLongKeys =
    listOf(
        "launching_last_checked_notice_time"
    )

private val encryptedStringKeys =
    listOf(
        "terms_sequence",
        "init_failed_maybe_terminated_service",
        "terms_version",
        "terms_update_payload",
        "auth_last_logged_in_third_idp_code",
        "init_last_user_zone_type",
        "auth_last_logged_in_user_id",
        "auth_last_logged_in_idp",
        "internal_report_configuration",
        "purchase_init_settings",
        "purchase_init_error_log",
        "gamebase.imagenotice.disable.id.list",
        "gamebase.push.notification.options",
        "twitterAccessToken",
        "twitterAccessTokenSecret",
        "gamebase.auth.adapter.weibo.accesstoken",
        "gamebase.auth.adapter.weibo.refreshtoken",
        "gamebase.auth.adapter.weibo.uid",
        "gamebase.auth.adapter.weibo.v4.accesstoken",
        "gamebase.auth.adapter.weibo.v4.refreshtoken",
        "gamebase.auth.adapter.weibo.v4.uid"
    )

/**
 * Keeps the input order and drops keys the store does not contain, so later steps can read without
 * existence checks.
 */
private val removeNotExistKeys: (List<String>) -> List<String> = { keys ->
    val filterKeyList = ArrayList<String>()
    for (key in keys) {
        if (PreferencesUtil.contains(key)) {
            filterKeyList.add(key)
        }
    }
    filterKeyList
}

private val getStringValueFromPreference: (List<String>) -> List<Triple<String, String, String>> = { keys ->
    mutableListOf<Triple<String, String, String>>().apply {
        for (keyString in keys) {
            val value = PreferencesUtil.getString(keyString, null)
            // Null and empty strings are skipped, so such a key stays under its old name and is
            // never removed.
            value?.takeIf { it.isNotEmpty() }?.let {
                // The middle slot is an empty placeholder that the encrypt step replaces with the
                // hashed key.
                addAll(
                    listOf(Triple(keyString, "", it))
                )
            }
        }
    }
}

private val getLongValueFromPreference: (List<String>) -> List<Triple<String, String, String>> = { keys ->
    mutableListOf<Triple<String, String, String>>().apply {
        for (keyString in keys) {
            // Long.MAX_VALUE marks a missing value
            val value = PreferencesUtil.getLong(keyString, Long.MAX_VALUE)
            // A stored value that really equals Long.MAX_VALUE cannot be told apart from a missing
            // one, so it is skipped and left under its old key.
            value.takeIf { it != Long.MAX_VALUE }?.let {
                addAll(
                    listOf(Triple(keyString, "", it.toString()))
                )
            }
        }
    }
}

/**
 * A single decryptor serves every entry. Any entry whose decryption returns null is dropped rather
 * than passed on.
 */
private val decryptPreferencesEncryptSpecV1:
        (Context, List<Triple<String, String, String>>) -> List<Triple<String, String, String>> = { context, entries ->
    val decryptor = AesStringDecryptor(context, "AES/CBC/PKCS5Padding")
    val list = mutableListOf<Triple<String, String, String>>()
    for (entry in entries) {
        val prefsKey = entry.first
        list.addAll(
            decryptor.decryptWithAES(
                entry.third
            )?.let {
                listOf(Triple(prefsKey, "", it))
            } ?: emptyList()
        )
    }
    list
}

private val encryptPreferencesEncryptSpecV2:
        (Context, List<Triple<String, String, String>>) -> List<Triple<String, String, String>> = { context, entries ->
    EncryptedPreferenceStore(
        context
    ).let { store ->
        mutableListOf<Triple<String, String, String>>().apply {
            for (entry in entries) {
                val prefsKey = entry.first
                val value = entry.third
                // The hash is derived from the original key name and becomes the key that the
                // value is written under.
                val hashKey = hashKey(context, prefsKey)
                // The store's encryption key is fetched again for every entry.
                val secureValue = encryptValue(
                    context,
                    value,
                    store.getEncryptionKey(context)
                )
                addAll(
                    if (hashKey.isNotEmpty() && !secureValue.isNullOrEmpty()) {
                        listOf(
                            Triple(prefsKey, hashKey, secureValue)
                        )
                    } else {
                        emptyList()
                    }
                )
            }
        }
    }
}

private val putPreference: (List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { keyValues ->
        keyValues.map {
            it.also {
                // Writes under the hashed key held in the second slot. map with also passes each
                // triple on unchanged to the removal step.
                PreferencesUtil.putString(
                    it.second,
                    it.third
                )
            }
        }
    }

private val removePreference: (List<Triple<String, String, String>>) -> List<Triple<String, String, String>> =
    { keyValues ->
        keyValues.map {
            it.also {
                // Deletes the original key only after putPreference has written the new entry, so
                // the value exists under at least one key at every point in the chain.
                PreferencesUtil.remove(
                    it.first
                )
            }
        }
    }
