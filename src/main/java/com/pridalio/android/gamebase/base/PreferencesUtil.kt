/*
 * Wraps a single private SharedPreferences file behind static-style calls. initialize(context)
 * must run first, because every read and write goes through prefs, which throws
 * IllegalStateException until then. Maps are stored as JSON text through JsonUtil, and Store
 * re-exposes some calls as JVM statics for Java callers.
 */
package com.pridalio.android.gamebase.base

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONException

/**
 * The SDK's one SharedPreferences store. Callers reach it as [PreferencesUtil] (the companion),
 * [instance], [Store] and [Preferences]: all read and write the same file.
 */
class PreferencesUtil private constructor() {

    companion object {
        private const val PREFERENCES_NAME = "gamebase_preferences"

        /**
         * Volatile so that a store set by initialize on one thread is seen by callers on other
         * threads.
         */
        @Volatile
        private var preferences: SharedPreferences? = null

        /**
         * Returns the companion itself, so instance.getString and PreferencesUtil.getString are
         * the same call.
         */
        val instance: Companion
            get() = this

        val Preferences: Store
            get() = Store

        private val prefs: SharedPreferences
            get() = preferences ?: throw IllegalStateException("PreferencesUtil is not initialized.")

        @JvmStatic
        fun initialize(context: Context) {
            // The application context is used so the store does not hold an Activity; calling
            // initialize again just replaces the reference to the same file.
            preferences = context.applicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
        }

        fun write(key: String, value: String?) = putString(key, value)

        fun put(key: String, value: String?) = putString(key, value)

        fun put(key: String, value: Int) {
            prefs.edit().putInt(key, value).apply()
        }

        fun putString(key: String, value: String?) {
            // apply() updates memory at once and writes to disk in the background; a null value
            // removes the key.
            prefs.edit().putString(key, value).apply()
        }

        fun putLong(key: String, value: Long) {
            prefs.edit().putLong(key, value).apply()
        }

        fun getString(key: String, defaultValue: String?): String? = prefs.getString(key, defaultValue)

        fun getInt(key: String, defaultValue: Int): Int = prefs.getInt(key, defaultValue)

        fun getLong(key: String, defaultValue: Long): Long = prefs.getLong(key, defaultValue)

        /**
         * The map stored as JSON under [key], or null when there is none.
         */
        @Throws(JSONException::class)
        fun getMap(key: String): Map<String, Any>? = getString(key, null)?.let { JsonUtil.toMap(it) }

        /**
         * A null map stores null, which removes the key. Otherwise the map is written as JSON, so
         * getMap reads it back as nested maps and lists.
         */
        @Throws(JSONException::class)
        fun putMap(key: String, map: Map<String, Any?>?) = putString(key, map?.let { JsonUtil.toJSONString(it) })

        fun contains(key: String): Boolean = prefs.contains(key)

        fun remove(key: String) {
            prefs.edit().remove(key).apply()
        }
    }

    object Store {
        @JvmStatic
        fun getString(key: String, defaultValue: String?): String? = PreferencesUtil.getString(key, defaultValue)

        @JvmStatic
        fun putString(key: String, value: String?) = PreferencesUtil.putString(key, value)

        @JvmStatic
        fun remove(key: String) = PreferencesUtil.remove(key)

        @JvmStatic
        @Throws(JSONException::class)
        fun putJson(key: String, map: Map<String, Any?>?) = putMap(key, map)

        @JvmStatic
        @Throws(JSONException::class)
        fun getJsonMap(key: String): Map<String, Any>? = getMap(key)
    }
}
