/*
 * Converts between byte arrays and lowercase hex text. hexToBytes reads two characters per byte
 * and ignores an odd last character, because length / 2 rounds down.
 */
package com.pridalio.android.gamebase.base.crypto

/**
 * Lowercase hex text of the bytes, two digits a byte.
 */
fun bytesToHex(bytes: ByteArray): String = bytes.joinToString("") { "%02x".format(it.toInt() and 0xff) }

fun ByteArray.toHex(): String = bytesToHex(this)

/**
 * The bytes of hex text such as "61244b2a".
 */
fun hexToBytes(hex: String): ByteArray =
    ByteArray(hex.length / 2) { hex.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
