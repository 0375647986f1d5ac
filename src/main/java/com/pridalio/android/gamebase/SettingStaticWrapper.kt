package com.pridalio.android.gamebase

/**
 * Exposes the listener holder's enabled flag. Neither method checks that Gamebase is initialized.
 */
internal class SettingStaticWrapper {

    companion object {

        /**
         * @hide
         */
        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            GamebaseCore.getInstance2().listenerHolder.setEnabled(enabled)
        }

        /**
         * @hide
         */
        @JvmStatic
        fun isEnabled(): Boolean {
            return GamebaseCore.getInstance2().listenerHolder.isEnabled
        }
    }
}
