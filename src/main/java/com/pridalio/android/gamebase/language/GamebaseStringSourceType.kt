/*
 * ResourceReader maps both constants to one asset reader, so they differ only as labels.
 */
package com.pridalio.android.gamebase.language

/**
 * Where a localized-string or resource file is read from: FILE, a file the SDK ships in the
 * assets root; ASSET, a path in the app's assets (such as Unity's "Gamebase/...").
 */
enum class GamebaseStringSourceType {
    FILE,
    ASSET
}
