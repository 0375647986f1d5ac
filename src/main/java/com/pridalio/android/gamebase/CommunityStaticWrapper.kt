/*
 * Validates an open-community request and hands it to the community manager held by GamebaseCore.
 * Checks run in a fixed order: initialization, activity, manager, configuration, then forced URL.
 * The first failure logs a warning, reports a GamebaseError to the callback and stops, so later
 * checks never run. Only a request that passes every check caches the activity and reaches the
 * manager, together with the current user ID from Gamebase. The manager's result comes back
 * through invokeCallback.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.community.CommunityConfiguration

internal class CommunityStaticWrapper {
    companion object {
        private const val TAG: String = "GamebaseCoreCommunityStaticWrapper"
        private const val DOMAIN: String = "com.pridalio.android.gamebase.GamebaseCoreCommunityStaticWrapper"

        @GamebaseCore.InitRequired
        @GamebaseCore.PublicApi
        @JvmStatic
        fun openCommunity(
            activity: Activity?,
            configuration: CommunityConfiguration?,
            callback  : GamebaseCallback?
        ) {

            // Gamebase 초기화 여부를 확인한다.
            if (!GamebaseCore.getInstance().isInitialized) {
                val msg = "Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, msg)
                // `callback?.onCallback(...)` is null when no callback was given; `.let { Unit }`
                // turns either outcome into Unit so the expression can be returned from this Unit
                // function. Initialization and manager failures use code 1, argument failures code
                // 3.
                return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, msg)).let { Unit }
            }

            // Activity 확인한다.
            if (activity == null) {
                val msg = "openContact() : activity should not be null"
                Logger.w(TAG, msg)
                return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg)).let { Unit }
            }

            // GamebaseCore에서 등록된 Community 관리자 인스턴스를 확인한다.
            val manager = GamebaseCore.getInstance().community
            if (manager == null) {
                val msg = "'GamebaseCore.getInstance().community' is null"
                Logger.w(TAG, msg)
                return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, msg)).let { Unit }
            }

            if (configuration == null) {
                val msg = "openContact() : configuration should not be null"
                Logger.w(TAG, msg)
                return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg)).let { Unit }
            }

            // [!] Contact URL(Forced URL)는 반드시 입력해야 한다.
            if (configuration.forcedURL.isNullOrEmpty()) {
                // isNullOrEmpty rejects both a null and an empty forcedURL, so a configuration
                // built without one stops here with code 3.
                val msg = "openContact() : configuration.forcedURL should not be null or empty"
                Logger.w(TAG, msg)
                return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg)).let { Unit }
            }

            // 반환받은 Activity를 캐시한다.
            GamebaseCore.getInstance().cacheActivity(activity)

            // 유효하기만 하다면, 해당 manager로 Community의 호출을 위임한다.
            manager.openCommunity(activity, Gamebase.getUserID(), configuration) { invokeCallback(callback, it) }
        }

        /**
         * Adapts the manager's completion to the optional caller callback; a null callback simply
         * drops the result.
         */
        private fun invokeCallback(callback: GamebaseCallback?, exception: GamebaseException?) {
            callback?.onCallback(exception).let { Unit }
        }
    }
}
