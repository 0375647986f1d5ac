/*
 * Routes contact requests to the contact manager held by GamebaseCore after a series of checks.
 * Each failed check logs a warning and, where a callback exists, reports a GamebaseError before
 * returning. openContact shows the contact screen for an activity, which it caches only after
 * validation; requestContactUrl needs no activity and returns the URL through a data callback. In
 * both, a null configuration is replaced by a default one built with
 * ContactConfiguration.newBuilder(), so the manager always receives a non-null configuration.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.contact.ContactConfiguration

internal class ContactStaticWrapper {
    companion object {
        private const val TAG: String = "GamebaseCoreContactStaticWrapper"
        private const val DOMAIN: String = "com.pridalio.android.gamebase.GamebaseCoreContactStaticWrapper"

        @GamebaseCore.InitRequired
        @GamebaseCore.PublicApi
        @JvmStatic
        fun openContact(
            activity     : Activity?,
            configuration: ContactConfiguration?,
            callback     : GamebaseCallback?
        ) {

            // Gamebase 초기화 여부를 확인한다.
            if (!GamebaseCore.getInstance().isInitialized) {
                val msg = "Gamebase is not initialized. Please initialize Gamebase first."
                Logger.w(TAG, msg)
                return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, msg)).let { Unit }
            }

            // Activity 확인한다.
            if (activity == null) {
                val msg = "openContact() : activity should not be null"
                Logger.w(TAG, msg)
                return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, msg)).let { Unit }
            }

            // GamebaseCore에서 등록된 Contact 관리자 인스턴스를 확인한다.
            val manager = GamebaseCore.getInstance().contact
            // The manager is checked before the activity is cached, so a missing contact module
            // leaves the cached activity untouched.
            if (manager == null) {
                val msg = "'GamebaseCore.getInstance().contact' is null"
                Logger.w(TAG, msg)
                return callback?.onCallback(GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, msg)).let { Unit }
            }

            // 반환받은 Activity를 캐시한다.
            GamebaseCore.getInstance().cacheActivity(activity)

            // Contact 설정이 nullable하므로, 빌더를 사용한 Default 설정을 할당해준다.
            val nonNullConfiguration = configuration
                ?: ContactConfiguration.newBuilder().build()

            // 유효하기만 하다면, 해당 manager로 Contact의 호출을 위임한다.
            manager.openContact(activity, nonNullConfiguration) { invokeCallback(callback, it) }
        }

        /**
         * Unlike openContact, a callback is required here: the URL or the error is only delivered
         * through it, so without one there is nothing to report to.
         */
        @GamebaseCore.PublicApi
        @JvmStatic
        fun requestContactUrl(
            configuration: ContactConfiguration?,
            callback     : GamebaseDataCallback<String>?
        ) {

            // callback 확인한다.
            if (callback == null) {
                // A null callback ends the call after a log line only; no check below runs and the
                // manager is never asked.
                val msg = "requestContactURL() : callback should not be null"
                Logger.w(TAG, msg)
                return
            }

            // Gamebase 초기화 여부를 확인한다.
            if (!GamebaseCore.getInstance().isInitialized) {
                Logger.w(TAG, "Gamebase is not initialized. Please initialize Gamebase first.")
                // Here newError is used without an appended message, whereas the missing-manager
                // case below appends its text.
                return callback.onCallback(null, GamebaseError.newError(DOMAIN, 1))
            }

            // GamebaseCore에서 등록된 Contact 관리자 인스턴스를 확인한다.
            val manager = GamebaseCore.getInstance().contact
            if (manager == null) {
                val msg = "'GamebaseCore.getInstance().contact' is null"
                Logger.w(TAG, msg)
                return callback.onCallback(null, GamebaseError.newErrorWithAppendMessage(DOMAIN, 1, msg))
            }

            // Contact 설정이 nullable하므로, 빌더를 사용한 Default 설정을 할당해준다.
            val nonNullConfiguration = configuration
                ?: ContactConfiguration.newBuilder().build()

            // 유효하기만 하다면, 해당 manager로 Contact의 호출을 위임한다.
            manager.requestContactURL(nonNullConfiguration) { url, exception -> invokeDataCallback(callback, url, exception) }
        }

        private fun invokeCallback(callback: GamebaseCallback?, exception: GamebaseException?) {
            callback?.onCallback(exception).let { Unit }
        }

        /**
         * Forwards the manager's URL and exception unchanged; the callback is already known to be
         * non-null because requestContactUrl returned early otherwise.
         */
        private fun invokeDataCallback(callback: GamebaseDataCallback<String>, url: String?, exception: GamebaseException?) {
            callback.onCallback(url, exception).let { Unit }
        }
    }
}
