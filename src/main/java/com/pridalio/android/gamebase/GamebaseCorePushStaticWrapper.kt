/*
 * Wraps push-notification requests as static functions that forward to PushRequests, together with
 * the push component held by GamebaseCore. The activity-taking functions first pass the activity
 * to cacheActivity without a null check, so a null activity reaches both cacheActivity and
 * PushRequests. getNotificationOptions and queryPushEnabled take only a Context, carry none of the
 * GamebaseCore annotations and cache nothing.
 */
package com.pridalio.android.gamebase

import android.app.Activity
import android.content.Context
import com.pridalio.android.gamebase.base.push.PushConfiguration
import app.notification.NotificationOptions as GamebaseNotificationOptions
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo
import com.pridalio.android.gamebase.pushcore.PushRequests

class GamebaseCorePushStaticWrapper {
    companion object {
        @JvmStatic
        fun getNotificationOptions(context: Context?): GamebaseNotificationOptions = // 알림 옵션 조회
            PushRequests.getNotificationOptions(GamebaseCore.toastPush, context)

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun requestPushConfiguration(activity: Activity?, callback: GamebaseDataCallback<PushConfiguration?>?) { //푸시 설정 정보 요청
            // Unlike the purchase wrappers, there is no let guard here, so cacheActivity is also
            // called when activity is null.
            GamebaseCore.getInstance().cacheActivity(activity)
            PushRequests.requestPushConfiguration(GamebaseCore.toastPush, activity, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun registerPush(activity: Activity?, configuration: PushConfiguration?, callback: GamebaseCallback?) { // 푸시 등록 설정 변경
            GamebaseCore.getInstance().cacheActivity(activity)
            // Reads toastPush through getInstance(), while the other functions here read
            // GamebaseCore.toastPush directly.
            PushRequests.registerPush(GamebaseCore.getInstance().toastPush, activity, configuration, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun registerPushWithOptions(
            activity: Activity?,
            configuration: PushConfiguration?,
            options: GamebaseNotificationOptions?,
            callback: GamebaseCallback?,
        ) { // 푸시 수신 동의와 푸시 등록 설정 변경을 한 번에 수행
            GamebaseCore.getInstance().cacheActivity(activity)
            PushRequests.registerPushWithOptions(GamebaseCore.toastPush, activity, configuration, options, callback)
        }

        @JvmStatic
        fun queryPushEnabled(context: Context?, callback: GamebaseDataCallback<Boolean?>?) { // 푸시 수신 설정 동의 여부 조회
            // A Context is enough, so this can run without a current activity, and nothing is
            // cached.
            PushRequests.queryPushEnabled(GamebaseCore.toastPush, context, callback)
        }

        @JvmStatic
        @GamebaseCore.PublicApi
        @GamebaseCore.InitRequired
        @GamebaseCore.NotLoggedInError
        fun getPushTokenInfo(activity: Activity?, callback: GamebaseDataCallback<GamebasePushTokenInfo?>?) { //푸시 토큰 정보 조회
            GamebaseCore.getInstance().cacheActivity(activity)
            PushRequests.getPushTokenInfo(GamebaseCore.toastPush, activity, callback)
        }
    }
}
