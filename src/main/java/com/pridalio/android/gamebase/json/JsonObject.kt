/*
 * Lists keys and looks up a JsonHolder or string map per key; getChildren returns holders keyed by
 * name.
 */
package com.pridalio.android.gamebase.json

interface JsonObject {

    fun getKeys(): List<String>

    fun getValues(key: String): JsonHolder

    fun getNodeValues(key: String): JsonHolder

    fun getChildren(): Map<String, JsonHolder>

    fun getStringMap(key: String): Map<String, String>
}
