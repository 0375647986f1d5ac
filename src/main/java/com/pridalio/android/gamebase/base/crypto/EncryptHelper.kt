package com.pridalio.android.gamebase.base.crypto

/**
 * Stands where the code reads a hidden string: it decodes nothing and gives back the UTF-8 bytes of
 * the text as it stands.
 */
fun decode(hidden: String): ByteArray = hidden.toByteArray(Charsets.UTF_8)
