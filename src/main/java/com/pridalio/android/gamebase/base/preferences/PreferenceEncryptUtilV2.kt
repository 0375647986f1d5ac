/*
 * Encrypts and decrypts preference values, and derives hashes tied to one installation.
 * encryptValue prepends the installation prefix (app code, package name and first install time)
 * and hands the text to runAESEncryption. That function derives an AES key and IV from the
 * password and a random salt, frames the ciphertext with filler, a marker and the salt, and writes
 * the result as Base64. decryptValue runs the reverse and strips the prefix. hashKey and
 * pbkdf2Hash give repeatable PBKDF2 hashes, and getKeyHash gives an HMAC of the prefix under an
 * Android keystore key, with a PBKDF2 hash as fallback. runAESEncryption catches every exception,
 * logs and reports it, and returns null.
 */
package com.pridalio.android.gamebase.base.preferences

import android.content.Context
import android.content.pm.PackageManager
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.crypto.toHex
import com.pridalio.android.gamebase.base.crypto.hexToBytes
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.report
import com.pridalio.android.gamebase.support.AppCodeProvider
import com.pridalio.android.gamebase.support.TestPackageGuard

import java.nio.charset.Charset
import java.security.KeyStore
import java.security.SecureRandom

import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Used for every text and byte conversion of values and of Base64 output, so both directions agree
 * on the encoding.
 */
private val utf8Charset = Charset.forName("UTF-8")

/**
 * The installation prefix is prepended so decryptValue can reject values not written under the
 * same prefix.
 */
fun encryptValue(context: Context, value: String, password: String): String? {
    // Example: with prefix P and value "abc", the plaintext is P + "abc". A null or empty
    // password, or any failure, makes the result null.
    return runAESEncryption(
        Cipher.ENCRYPT_MODE,
        value = getKeyPrefix(context) + value,
        password = password
    )
}

fun decryptValue(context: Context, encryptedString: String, password: String?): String? {
    // A null password passes straight through and ends in a null result, which the first branch
    // below reports.
    val decrypted = runAESEncryption(Cipher.DECRYPT_MODE, encryptedString, password)
    // The prefix is recomputed on each call. A value therefore decrypts only while the app code,
    // package name and first install time still match those used at encryption.
    val keyPrefix = getKeyPrefix(context)
    // Only the else branch returns. The other branches build an exception that is logged and
    // reported, and the function then returns null.
    when {
        // isNullOrEmpty also tells the compiler that decrypted is non-null in the branches below.
        decrypted.isNullOrEmpty() -> {
            GamebaseException(
                "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2",
                33,
                "Decrypted value is empty!"
            )
        }
        decrypted.startsWith(keyPrefix).not() -> {
            GamebaseException(
                "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2",
                33,
                "Decrypted value does not start with '$keyPrefix' (length ${decrypted.length})"
            )
        }
        else -> return decrypted.substring(keyPrefix.length)
    }.also {
        // it is the exception built by whichever branch matched. It is only logged and reported,
        // never thrown.
        Logger.e("PreferenceEncryptUtilV2", "Encrypted string is corrupted!!")
        report("PreferenceEncryptUtilV2.decryptValue", null, it)
    }
    return null
}

// Hashes the given key with the key prefix of this installation as salt.
fun hashKey(context: Context, key: String): String {
    // Uses the default 25 iterations. The same key gives the same hash for as long as the
    // installation prefix stays unchanged.
    return pbkdf2Hash(key, getKeyPrefix(context))
}

// If appCode or packageName is null, "tcgb" or "gamebase" is used instead.
fun getKeyPrefix(context: Context): String {
    val appCode = AppCodeProvider.getAppCode(context) ?: "tcgb"
    val packageName = context.packageName ?: "gamebase"

    // With firstInstallTime 1700000000000, the prefix is appCode + packageName + "1700000000000".
    // If the lookup fails it ends in "0", which gives a different prefix than a successful lookup.
    return appCode + packageName + getFirstInstallTime(context).toString()
}

private fun getFirstInstallTime(context: Context): Long {
    // Any exception is caught and turned into 0, not only a missing package.
    return try {
        context.packageManager.getPackageInfo(
            context.packageName,
            PackageManager.GET_PERMISSIONS
        ).firstInstallTime
    } catch (e: Exception) {
        Logger.w("PreferenceEncryptUtilV2", "Exception from encryption")
        // Reporting is skipped for test packages, but 0 is still returned.
        TestPackageGuard.runUnlessTestPackage(context) {
            report(
                "PreferenceEncryptUtilV2.getUniqueFixedString.getFirstInstallTime",
                null,
                GamebaseException(
                    "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2", 33,
                    "Fail from getting 'firstInstallTime'",
                    e
                )
            )
        }
        0L
    }
}

private fun hashWithDefaultSalt(value: String): String {
    // The salt is the input reversed, so equal inputs always hash to equal outputs.
    val salt = value.reversed()
    // Uses four times the 25 default iterations that hashKey uses.
    return pbkdf2Hash(
        target = value,
        salt = salt,
        iterations = 100
    )
}

/**
 * The result is deterministic: the same target, salt and iteration count always give the same
 * text. That is why hashKey results can be compared across calls.
 */
fun pbkdf2Hash(
    target: String,
    salt: String,
    iterations: Int = 25
): String {
    // 16 * 8 bits is a 16-byte hash, which is 22 Base64 characters without padding.
    val keySpec = PBEKeySpec(
        target.toCharArray(),
        salt.toByteArray(),
        iterations,
        16 * 8
    )
    val skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
    val encoded = skf.generateSecret(keySpec).encoded

    return String(Base64.encode(encoded, Base64.NO_WRAP or Base64.NO_PADDING), utf8Charset)
}

fun getKeyHash(context: Context): String {
    val key = getKeyPrefix(context)
    try {
        val keyStore = KeyStore.getInstance("AndroidKeyStore").apply {
            // The AndroidKeyStore must be loaded, with a null parameter, before aliases can be
            // queried.
            load(null)
        }

        // The key is generated only when the alias is missing and is reused by every later call.
        if (keyStore.containsAlias("gamebase_preference_encryption_v2_cipher_key").not()) {
            Logger.v("PreferenceEncryptUtilV2", "Generate secretKey.")

            val keyGenerator = KeyGenerator.getInstance(
                KeyProperties.KEY_ALGORITHM_HMAC_SHA256, "AndroidKeyStore"
            )
            // HMAC keys in the Android keystore are created with the sign purpose. The key is
            // generated inside the keystore and read back below by its alias.
            val spec = KeyGenParameterSpec.Builder(
                "gamebase_preference_encryption_v2_cipher_key",
                KeyProperties.PURPOSE_SIGN
            ).build()
            keyGenerator.init(spec)
            keyGenerator.generateKey()
        } else {
            Logger.v("PreferenceEncryptUtilV2", "Load secretKey.")
        }

        // A null from getKey fails the cast. That lands in the catch and the fallback hash, like
        // any other keystore error.
        val secretKey = keyStore.getKey("gamebase_preference_encryption_v2_cipher_key", null) as SecretKey
        val mac = Mac.getInstance("HmacSHA256").apply {
            init(secretKey)
            update(key.toByteArray())
        }
        // A 32-byte HMAC-SHA256 result gives 43 Base64 characters without padding, against 22 for
        // the fallback.
        return String(Base64.encode(mac.doFinal(), Base64.NO_WRAP or Base64.NO_PADDING), utf8Charset)
    } catch (e: Exception) {
        Logger.w("PreferenceEncryptUtilV2", "Generate/Load secretKey failed. Get secretKey.")
        // The fallback result differs from the keystore HMAC of the same prefix, so the output
        // changes whenever keystore access fails.
        return hashWithDefaultSalt(key)
    }
}

/**
 * The mode chooses the direction. The first when prepares the salt and the bytes to process, the
 * shared middle derives the key and IV, and the second when runs the cipher. Any mode other than
 * ENCRYPT_MODE or DECRYPT_MODE leaves salt unset, so reading it throws and the outer catch returns
 * null.
 */
fun runAESEncryption(cryptoMode: Int, value: String, password: String?): String? {
    // Both modes return null for a null or empty password.
    if (password.isNullOrEmpty()) return null

    return try {
        // lateinit lets each mode branch assign these once, so the key derivation after the when
        // can use them for either mode.
        lateinit var dummyFront: ByteArray
        lateinit var salt: ByteArray
        lateinit var dummyBack: ByteArray
        lateinit var byteArrayTarget: ByteArray

        // Layout: dummyFront(8) + magic code(4) + encrypted value + salt(8) + dummyBack(8)
        when (cryptoMode) {
            Cipher.ENCRYPT_MODE -> {
                dummyFront = ByteArray(8)
                dummyBack = ByteArray(8)
                val random = SecureRandom()
                salt = ByteArray(8)
                // The filler bytes are random and are only skipped on decryption. The salt is the
                // part decryption needs, so it is stored in the blob.
                random.nextBytes(dummyFront)
                random.nextBytes(dummyBack)
                random.nextBytes(salt)
                byteArrayTarget = value.toByteArray(utf8Charset)
            }
            Cipher.DECRYPT_MODE -> {
                // The blob is read back with the same Base64 flags used to write it. Bytes 8..11
                // are the marker, ciphertext runs from 12 to size-16, the salt is the next 8, and
                // the last 8 are skipped. Input too short for these ranges throws and ends in the
                // outer catch, which returns null.
                val encryptedValue = Base64.decode(value, Base64.NO_WRAP or Base64.NO_PADDING)
                // Example: a 60-byte blob has its marker at 8..11, its ciphertext at 12..43 (32
                // bytes) and its salt at 44..51, and 52..59 are skipped.
                val encryptedValueSize = encryptedValue.size
                // The marker is compared as lowercase hex text, the same form hexToBytes reads
                // when the marker is written.
                val magicCode = encryptedValue.slice(8 until 12).toByteArray().toHex()
                byteArrayTarget = encryptedValue.slice(12 until encryptedValueSize - 16).toByteArray()
                salt = encryptedValue.slice(encryptedValueSize - 16 until encryptedValueSize - 8).toByteArray()

                // A wrong marker returns null from the whole function before any key is derived.
                if (magicCode != "61244b2a") {
                    GamebaseException(
                        "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2",
                        33,
                        "Exception from 'runAESEncryption' : Wrong Magic Code1 : $magicCode"
                    ).also {
                        Logger.e("PreferenceEncryptUtilV2", "Encrypted string is corrupted!!")
                        report(
                            "PreferenceEncryptUtilV2.runAESEncryption(Cipher.DECRYPT_MODE)",
                            null,
                            it
                        )
                    }
                    return null
                }
            }
        }

        // 384 bits gives 48 bytes: 0..31 become the AES-256 key and 32..47 the IV. The salt is
        // random per encryption, so key and IV change for every value, and decryption must reuse
        // the salt stored in the blob.
        val generatedSecret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(
                PBEKeySpec(
                    password.toCharArray(),
                    salt,
                    125,
                    384
                )
            ).encoded
        val key = generatedSecret.slice(0..31).toByteArray()
        val secretIv = generatedSecret.slice(32 until 48).toByteArray()
        // PKCS7 padding rounds the plaintext up to the next multiple of 16 bytes and adds a full
        // block when it is already aligned. An empty value therefore still gives 16 bytes of
        // ciphertext.
        val cipher = Cipher.getInstance("AES/CBC/PKCS7Padding")
        val aesKeySpec = SecretKeySpec(key, "AES")
        val ivParamSpec = IvParameterSpec(secretIv)

        // Encryption/Decryption
        when (cryptoMode) {
            Cipher.ENCRYPT_MODE -> {
                cipher.init(cryptoMode, aesKeySpec, ivParamSpec)
                val encrypted = cipher.doFinal(byteArrayTarget)
                // Output is input ciphertext plus 28 bytes of framing: 8 + 4 + 8 + 8.
                val mergedResult = dummyFront + hexToBytes("61244b2a") + encrypted + salt + dummyBack
                // Example: a 10-byte value encrypts to 16 bytes, the frame makes 44 bytes, and
                // unpadded Base64 gives 59 characters.
                String(
                    Base64.encode(mergedResult, Base64.NO_WRAP or Base64.NO_PADDING),
                    utf8Charset
                )
            }
            Cipher.DECRYPT_MODE -> {
                cipher.init(cryptoMode, aesKeySpec, ivParamSpec)
                val decrypted = cipher.doFinal(byteArrayTarget)
                try {
                    // Strict decoding turns undecodable bytes into null instead of replacement
                    // characters. A wrong password usually fails earlier, on padding, and ends in
                    // the outer catch.
                    decrypted.decodeToString(throwOnInvalidSequence = true)
                } catch (e: Exception) {
                    val errMsg = "runAESEncryption(Cipher.DECRYPT_MODE, $value) has wrong character."
                    GamebaseException(
                        "com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2", 33, errMsg,
                        e
                    ).also {
                        Logger.e("PreferenceEncryptUtilV2", "Exception from decrypt by wrong character.")
                        report("PreferenceEncryptUtilV2.runAESEncryption(Cipher.DECRYPT_MODE)", null, it)
                    }
                    // This returns null from the inner try only, so the outer catch is not reached
                    // for a bad character.
                    null
                }
            }
            else -> null
        }
    } catch (e: Exception) {
        // Catches Base64 decoding errors, out-of-range slices from short input, and key derivation
        // and cipher failures alike. Each is logged and reported with the mode in the source name,
        // then becomes null.
        val errMsg = "Exception from encryption. mode : $cryptoMode"
        GamebaseException("com.pridalio.android.gamebase.base.preferences.PreferenceEncryptUtilV2", 33, errMsg, e)
            .also {
                Logger.e("PreferenceEncryptUtilV2", errMsg)
                report("PreferenceEncryptUtilV2.runAESEncryption($cryptoMode)", null, it)
            }
        null
    }
}
