package com.pridalio.android.gamebase

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration

internal class ImageNoticeStaticWrapper {

    companion object {

        private const val TAG = "GamebaseCoreImageNoticeStaticWrapper"
        private const val DOMAIN = "com.pridalio.android.gamebase.GamebaseCoreImageNoticeStaticWrapper"

        /**
         * Image 공지를 요청한다.
         * @param activity 현재 액티비티.
         * @param configuration Image 공지 구성을 위한 [ImageNoticeConfiguration] 객체.
         * @param callback 요청된 작업의 성공 여부나 에러를 받기 위한 [GamebaseCallback] 객체 콜백.
         * @param dataCallback Image 공지를 받기 위한 [GamebaseDataCallback] 객체 콜백.
         */
        @GamebaseCore.InitRequired
        @GamebaseCore.PublicApi
        @JvmStatic
        fun requestImageNotices(activity: Activity?, configuration: ImageNoticeConfiguration?, callback: GamebaseCallback?,
                                dataCallback: GamebaseDataCallback<String>?) {
            // Gamebase 초기화 여부를 확인한다.
            if (!Gamebase.isInitialized()) {
                callback?.onCallback(GamebaseError.newError(DOMAIN, 1))
                return
            }

            // 인스턴스 내부에서 관리하는 ImageNoticeManager 인스턴스를 확인한다.
            val imageNoticeManager = GamebaseCore.getInstance().imageNotice
            if (imageNoticeManager == null) {
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(
                        DOMAIN, 1, "'GamebaseCore.getInstance().imageNotice' is null"
                    )
                )
                return
            }

            // Parameter를 검증한다.
            if (activity == null) {
                callback?.onCallback(
                    GamebaseError.newErrorWithAppendMessage(DOMAIN, 3, "requestImageNoticeInfo() : activity should not be null.")
                )
                return
            }

            // Activity를 등록한다.
            GamebaseCore.getInstance().cacheActivity(activity)

            // 이미지 공지를 요청한다.
            imageNoticeManager.requestImageNoticeInfo(activity, configuration, callback, dataCallback)
        }

        /**
         * There is no initialization check and no callback. A missing manager is reported
         * internally and logged, and a null activity is allowed.
         */
        @GamebaseCore.InitRequired
        @JvmStatic
        fun closeImageNotices(activity: Activity?) {
            // 인스턴스 내부에서 관리하는 ImageNoticeManager 인스턴스를 확인한다.
            val imageNoticeManager = GamebaseCore.getInstance().imageNotice
            if (imageNoticeManager == null) {
                val msg = "'GamebaseCore.getInstance().imageNotice' is null"
                reportInternal("closeImageNotices", msg, null, null)
                Logger.w(TAG, msg)
                return
            }

            // Activity가 전달된 경우에만 등록한다.
            if (activity != null) {
                GamebaseCore.getInstance().cacheActivity(activity)
            }

            // 이미지 공지 다이얼로그를 정리한다.
            imageNoticeManager.stop()
        }
    }
}
