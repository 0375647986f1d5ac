/*
 * Every source type resolves to one shared asset loader.
 */
package com.pridalio.android.gamebase.localization

import android.content.Context
import com.pridalio.android.gamebase.language.GamebaseStringSourceType
import com.pridalio.android.gamebase.language.LocalizedStringLoader

/**
 * The readers of the SDK's text resources. Both source types live in the app's assets; a missing or
 * unreadable file gives null.
 */
object ResourceReader {
    /**
     * Reads the whole asset as UTF-8 text; fallback is ignored, and any exception, e.g. a missing
     * file, gives null.
     */
    private val assetReader = object : LocalizedStringLoader() {
        override fun loadString(context: Context, target: String, fallback: Boolean): String? = try {
            context.assets.open(target).use { it.readBytes().toString(Charsets.UTF_8) }
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun getReader(type: GamebaseStringSourceType): LocalizedStringLoader = when (type) {
        // Since both types share one loader, target is always opened as an asset path.
        GamebaseStringSourceType.FILE, GamebaseStringSourceType.ASSET -> assetReader
    }
}
