/*
 * Declares the contract shared by the popup and rolling managers. showImageNotice starts a notice
 * session that later reports through closeCallback and eventCallback. handleError ends the current
 * session with an exception.
 */
package com.pridalio.android.gamebase.imagenotice.support

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo

interface ImageNoticeDisplay {

    /**
     * @param activity              현재 Activity.
     * @param configuration         ImageNotice 설정값.
     * @param imageNoticeInfo       ImageNotice 정보.
     * @param closeCallback         ImageNotice 가 닫혔을때 호출되는 callback.
     * @param eventCallback         ImageNotice 내부에서 click event 발생시 사용자가 click 한 url scheme 으로 호출되는 callback.
     */
    fun showImageNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>,
    )

    /**
     * The implementations shown hide and unregister the registry's latest session id, passing this
     * exception, which may be null.
     */
    fun handleError(exception: GamebaseException?)
}
