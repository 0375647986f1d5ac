package com.pridalio.android.gamebase

import com.pridalio.android.gamebase.analytics.data.GameUserData
import com.pridalio.android.gamebase.analytics.data.LevelUpData
import com.pridalio.android.gamebase.base.log.Logger

/**
 * Java-facing entry points for analytics. Each one is a no-op with a warning if Gamebase is not
 * initialized.
 */
internal class AnalyticsStaticWrapper {
    companion object {
        private const val TAG: String = "GamebaseCoreAnalyticsStaticWrapper"

        @GamebaseCore.PublicApi
        @JvmStatic
        fun setGameUserData(data: GameUserData?) {
            // Gamebase가 초기화되었는지 확인한다.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "setGameUserData() : Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            // The analytics module is only looked up when data is non-null. A null data and a missing
            // module both end in the same warning.
            val analytics = if (data != null) GamebaseCore.getInstance().analytics else null

            if (data != null && analytics != null) {
                analytics.setGameUserData(data)
            } else {
                Logger.w(TAG, "setGameUserData() : userData is null")
            }
        }

        @GamebaseCore.PublicApi
        @JvmStatic
        fun traceLevelUp(data: LevelUpData?) {
            // Gamebase가 초기화되었는지 확인한다.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "traceLevelUp() : Gamebase is not initialized. Please initialize Gamebase first.")
                return
            }

            // The same rule as setGameUserData applies: the module is looked up only for non-null
            // data, and both failures share one warning.
            val analytics = if (data != null) GamebaseCore.getInstance().analytics else null

            if (data != null && analytics != null) {
                analytics.setLevelUpData(data)
            } else {
                Logger.w(TAG, "traceLevelUp() : levelUpData should not be null.")
            }
        }
    }
}
