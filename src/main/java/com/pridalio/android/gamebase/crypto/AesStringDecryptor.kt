/*
 * Decrypts stored preference text. Each call derives 48 bytes with PBKDF2, using the package name
 * as password and its reversed bytes as salt. It then uses the first 32 bytes as the AES key and
 * the last 16 as the IV, and decrypts the Base64 text with the given transformation.
 */
package com.pridalio.android.gamebase.crypto

import android.content.Context
import android.util.Base64
import com.pridalio.android.gamebase.base.log.Logger
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

/**
 * Reads preference values of the first encryption spec: Base64 AES ciphertext whose 256-bit key and
 * IV are derived (PBKDF2WithHmacSHA1) from the package name, salted with the package name reversed.
 */
class AesStringDecryptor(context: Context, private val transformation: String) {
    private val password: String = context.packageName

    /**
     * @return the plain text, or null when the value can't be decrypted.
     */
    fun decryptWithAES(encrypted: String): String? {
        return try {
            // 100 iterations producing 384 bits give exactly 48 bytes, split 0..32 for the key and
            // 32..48 for the IV. The key is derived again on every call.
            val secret = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                .generateSecret(PBEKeySpec(password.toCharArray(), password.reversed().toByteArray(), 100, 384))
                .encoded
            val cipher = Cipher.getInstance(transformation)
            cipher.init(
                Cipher.DECRYPT_MODE,
                SecretKeySpec(secret.copyOfRange(0, 32), "AES"),
                IvParameterSpec(secret.copyOfRange(32, 48))
            )
            // NO_WRAP expects one unbroken Base64 line, and the decrypted bytes are read as UTF-8.
            String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), Charsets.UTF_8)
        } catch (e: Exception) {
            Logger.w("AesStringDecryptor", "decryptWithAES failed : ${e.message}")
            // Any failure, such as bad Base64, bad padding or a different key, gives null after a
            // warning.
            null
        }
    }
}
