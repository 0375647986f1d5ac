/*
 * Texts sit in a concurrent map keyed by lowercased language. Lookups go by language through
 * getStringMap, or by key across languages through getValues. A parent sees its children's texts
 * only after load().
 */
package com.pridalio.android.gamebase.localization

import com.pridalio.android.gamebase.json.JsonHolder
import com.pridalio.android.gamebase.json.JsonObject
import com.pridalio.android.gamebase.json.JsonValue
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap

/**
 * Localized strings by language: {"en": {"key": "text", ..}, "ko": {..}}. A container made of
 * others takes their strings on load(), a later one replacing an earlier one's text of the same
 * key and language.
 */
open class LocalizedStringContainer(private val children: List<LocalizedStringContainer>) : JsonObject {

    /** language (lower case) → key → text */
    protected val strings = ConcurrentHashMap<String, Map<String, String>>()

    /**
     * The texts of one key by language; both a JsonHolder and a map.
     */
    class LocalizedValues(private val texts: Map<String, String>) : JsonHolder, Map<String, String> by texts {
        override fun getKeys(): List<String> = texts.keys.toList()

        // A missing language gives an empty string, not null.
        override fun getValue(key: String): String = texts[key] ?: ""
    }

    fun load() {
        val merged = HashMap<String, MutableMap<String, String>>()
        // Walks a copy of the list; for a key in both A and B, listed in that order, B's text is
        // kept.
        for (child in ArrayList(children)) {
            child.strings.forEach { (language, texts) -> merged.getOrPut(language) { HashMap() }.putAll(texts) }
        }
        // Each merged language replaces its whole stored map; languages that no child has keep
        // their old texts.
        strings.putAll(merged)
    }

    fun containsLanguage(languageCode: String): Boolean = strings.containsKey(languageCode.lowercase(Locale.ROOT))

    /**
     * For example, a key present only in en and ko gives {en=…, ko=…}; other languages are left
     * out.
     */
    override fun getValues(key: String): LocalizedValues =
        LocalizedValues(strings.entries.mapNotNull { (language, texts) -> texts[key]?.let { language to it } }.toMap())

    fun getStrings(languageCode: String): JsonValue = JsonValue()

    override fun getKeys(): List<String> = strings.keys.toList()

    override fun getNodeValues(key: String): JsonHolder = getValues(key)

    override fun getChildren(): Map<String, JsonHolder> = strings.mapValues { LocalizedValues(it.value) }

    /**
     * The key is a language code, lowercased to match the stored ones.
     */
    override fun getStringMap(key: String): Map<String, String> = strings[key.lowercase(Locale.ROOT)] ?: emptyMap()
}
