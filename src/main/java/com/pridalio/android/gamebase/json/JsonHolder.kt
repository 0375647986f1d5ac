/*
 * Lists keys and returns a non-null String for a given key.
 */
package com.pridalio.android.gamebase.json

interface JsonHolder {

    fun getKeys(): List<String>

    fun getValue(key: String): String
}
