/*
 * Exposes the enabled flag of GamebaseCore's systemStateNotifier as static calls: setEnabled
 * writes it and isEnabled reads it back, with no initialization check in between.
 */
package com.pridalio.android.gamebase

internal class SettingStaticWrapper {

    companion object {

        /**
         * @hide
         */
        @JvmStatic
        fun setEnabled(enabled: Boolean) {
            GamebaseCore.getInstance().systemStateNotifier.setEnabled(enabled)
        }

        /**
         * @hide
         */
        @JvmStatic
        fun isEnabled(): Boolean {
            return GamebaseCore.getInstance().systemStateNotifier.isEnabled
        }
    }
}
