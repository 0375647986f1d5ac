/*
 * Shows a rolling image notice as one view for one session. showImageNotice registers the session
 * and its configuration, decodes every page's click scheme and then checks rollingImageNoticeId. A
 * null id ends the session with a GamebaseError. Otherwise the id is recorded in the next-time
 * data and, if shouldShowId allows it, showRollingNotice creates and shows the rolling view. The
 * view's callback unregisters the session with whatever exception it reports.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.util.shouldShowId
import com.pridalio.android.gamebase.imagenotice.util.updateLocalNextTimeData
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeRollingView
import com.pridalio.android.gamebase.imagenotice.support.ImageNoticeDisplay
import com.pridalio.android.gamebase.support2.ImageNoticeRegistry
import java.net.URLDecoder

private const val TAG = "RollingImageNoticeManager"

class RollingImageNoticeManager: ImageNoticeDisplay {
    private val imageNoticeType = ImageNoticeType.ROLLING

    /**
     * The background colour comes from the registry's configuration. Any callback from the view
     * ends the session, passing the view's exception unchanged.
     */
    private fun showRollingNotice(activity: Activity, configuration: ImageNoticeConfiguration, sessionIndex: Long, imageNoticeInfo: ImageNoticeInfo) {
        ImageNoticeRollingView(
            activity,
            sessionIndex,
            configuration.backgroundColor,
            imageNoticeInfo,
        ) { e ->
            ImageNoticeRegistry.unregister(sessionIndex, e)
        }.show()
    }

    override fun showImageNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>,
    ) {
        Logger.v(TAG, "showNotice() - Rolling")

        // The session id is taken from the registry's shared counter, which is incremented and
        // then registered with both callbacks.
        val sessionIndex = ImageNoticeRegistry.run {
            nextId.incrementAndGet().also {
                register(it, closeCallback, eventCallback)
            }
        }
        val newConfiguration = ImageNoticeRegistry.putConfiguration(sessionIndex, configuration)
        // Only click schemes are decoded here, and page paths are left as given. A decode failure
        // leaves an empty string.
        imageNoticeInfo.pageList.forEach {
            it.clickScheme = try {
                URLDecoder.decode(it.clickScheme, "utf-8")
            } catch (e: Exception) { "" }
        }

        // localNextTime data 의 id 집합 업데이트. RollingId 가 없으면 에러로 세션을 종료함.
        val id = imageNoticeInfo.rollingImageNoticeId
        if (id == null) {
            // Even without an id the session is registered first, so it is ended through
            // unregister with an error that names this class.
            ImageNoticeRegistry.unregister(
                sessionIndex,
                GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.imagenotice.RollingImageNoticeManager", 8003, "rollingImageNoticeId should not be null.")
            )
        } else {
            // The single rolling id is written to the next-time data before shouldShowId reads it.
            updateLocalNextTimeData(imageNoticeType, listOf(id))

            // 보여줄 대상이 아니면 세션을 종료함.
            if (!shouldShowId(imageNoticeType, id)) {
                // When the id is not to be shown, the session ends with a null exception and no
                // view is created.
                ImageNoticeRegistry.unregister(sessionIndex, null)
                return
            }
            showRollingNotice(activity, newConfiguration, sessionIndex, imageNoticeInfo)
        }
    }

    /**
     * Like the popup manager, this targets the most recently issued session id. It hides that
     * session's current notice and then unregisters the session with the exception.
     */
    override fun handleError(exception: GamebaseException?) {
        val sessionIndex = ImageNoticeRegistry.nextId.get()
        ImageNoticeRegistry.getCurrentImageNotice(sessionIndex)?.hide()
        ImageNoticeRegistry.unregister(sessionIndex, exception)
    }

}
