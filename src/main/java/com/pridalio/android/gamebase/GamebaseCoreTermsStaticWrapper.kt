/*
 * Exposes the terms calls as static functions. queryTerms, openTerms and updateTerms each first
 * check that GamebaseCore is initialized; if it is not, they log a warning, report error code 1
 * through the callback and return before caching the activity or touching TermsRequests. Once
 * initialized, a non-null activity is cached and the request goes to TermsRequests with the
 * singleton's terms object. isTermsAgreed skips the initialization check and reads the state on
 * every access.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration
import com.pridalio.android.gamebase.termscore.TermsRequests

class GamebaseCoreTermsStaticWrapper { // 약관 확인을 위한 클래스

    companion object {
        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        fun queryTerms(activity: Activity?, callback: GamebaseDataCallback<GamebaseQueryTermsResult?>?) { // 사용자의 약관 상태를 조회

            // The check runs before cacheActivity, so a call made too early leaves the cached
            // activity unchanged. The data argument below is null because there is no result, and
            // with a null callback the failure is only logged.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(GamebaseCoreTermsStaticWrapper::class.java.simpleName, "Gamebase is not initialized. Please initialize Gamebase first.")

                callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        GamebaseCoreTermsStaticWrapper::class.java.name,
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first.",
                    ),
                )
                return
            }

            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }

            // The activity is cached but not passed to TermsRequests.queryTerms; only terms and
            // the callback go through.
            TermsRequests.queryTerms(GamebaseCore.getInstance().terms, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        fun openTerms(
            activity: Activity?,
            configuration: GamebaseTermsConfiguration?,
            callback: GamebaseDataCallback<GamebaseDataContainer?>?,
        ) { // 약관을 노출

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(GamebaseCoreTermsStaticWrapper::class.java.simpleName, "Gamebase is not initialized. Please initialize Gamebase first.")

                callback?.onCallback(
                    null,
                    GamebaseError.newErrorWithAppendMessage(
                        GamebaseCoreTermsStaticWrapper::class.java.name,
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first.",
                    ),
                )
                return
            }

            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }

            // openTerms is the only terms request here that also receives the activity.
            TermsRequests.openTerms(GamebaseCore.getInstance().terms, activity, configuration, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        fun updateTerms(
            activity: Activity?,
            configuration: GamebaseUpdateTermsConfiguration?,
            callback: GamebaseCallback?,
        ) { // 약관을 업데이트

            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(GamebaseCoreTermsStaticWrapper::class.java.simpleName, "Gamebase is not initialized. Please initialize Gamebase first.")

                // GamebaseCallback takes only an error, so unlike the two functions above there is
                // no null data argument.
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        GamebaseCoreTermsStaticWrapper::class.java.name,
                        1,
                        "Gamebase is not initialized. Please initialize Gamebase first.",
                    ),
                )
                return
            }

            activity?.let { GamebaseCore.getInstance().cacheActivity(it) }

            // As in queryTerms, the activity is cached but not forwarded.
            TermsRequests.updateTerms(GamebaseCore.getInstance().terms, configuration, callback)
        }

        @JvmStatic
        val isTermsAgreed: Boolean // 약관에 동의한적이 있는지 여부 반환
            get() = TermsRequests.isTermsAgreed(GamebaseCore.getInstance().terms)
    }
}
