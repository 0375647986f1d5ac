/*
 * Fills strings straight from JSON text and has no children, so calling load on it changes
 * nothing.
 */
package com.pridalio.android.gamebase.localization

import org.json.JSONObject
import java.util.Locale

/**
 * The strings of one localized-string file, parsed from its JSON text.
 */
class GamebaseLocalizedStringContainer() : LocalizedStringContainer(emptyList()) {

    constructor(raw: String) : this() {
        val json = JSONObject(raw)
        for (language in json.keys()) {
            // Non-object entries are skipped and languages are lowercased, e.g. "EN" is stored as
            // "en".
            val texts = json.optJSONObject(language) ?: continue
            strings[language.lowercase(Locale.ROOT)] = texts.keys().asSequence().associateWith { texts.optString(it) }
        }
    }
}
