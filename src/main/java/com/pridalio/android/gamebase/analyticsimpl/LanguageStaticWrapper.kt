/*
 * Static accessors, callable from Java, for the display language code held by the GamebaseCore
 * singleton. Both refuse to act, logging a warning, until the core is initialized.
 */
package com.pridalio.android.gamebase.analyticsimpl

import com.pridalio.android.gamebase.GamebaseCore
import com.pridalio.android.gamebase.base.log.Logger

class LanguageStaticWrapper {
    companion object {
        @JvmStatic
        val displayLanguage: String?
            get() {
                if (!GamebaseCore.getInstance().isInitialized) {
                    Logger.w("GamebaseCoreLanguageStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                    return null
                }
                return GamebaseCore.getInstance().language.displayLanguageCode
            }

        @JvmStatic
        fun setDisplayLanguage(displayLanguageCode: String?) {
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w("GamebaseCoreLanguageStaticWrapper", "Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }
            // A null code is rejected with a warning, and the current language stays unchanged.
            if (displayLanguageCode == null) {
                Logger.w("GamebaseCoreLanguageStaticWrapper", "setDisplayLanguageCode() : displayLanguageCode should not be null.")
                return
            }
            GamebaseCore.getInstance().language.displayLanguageCode = displayLanguageCode
        }
    }
}
