/*
 * Shows image notice pages one at a time as stacked popup views over the activity. showImageNotice
 * registers a session in ImageNoticeRegistry, decodes each page's path and click scheme, updates
 * the stored next-time id set and filters the pages. It then hands the pages to
 * showRestImageNotices. That method pushes one popup view per page onto viewStack, attaches a
 * full-screen FrameLayout and shows the first view. Each view's callback calls dismissTopView,
 * which shows the next view until the stack is empty, then unregisters the session and removes the
 * overlay.
 */
package com.pridalio.android.gamebase.imagenotice

import android.app.Activity
import android.view.ViewGroup
import android.widget.FrameLayout
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import com.pridalio.android.gamebase.imagenotice.util.filterPageListToShow
import com.pridalio.android.gamebase.imagenotice.util.migrateToNewFormatIfOldKeyExist
import com.pridalio.android.gamebase.imagenotice.util.updateLocalNextTimeData
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticePopupView
import com.pridalio.android.gamebase.imagenotice.view.ImageNoticeView
import com.pridalio.android.gamebase.imagenotice.support.ImageNoticeDisplay
import com.pridalio.android.gamebase.support.CoroutineLauncher
import com.pridalio.android.gamebase.support2.ImageNoticeRegistry
import java.net.URLDecoder
import java.util.EmptyStackException
import java.util.Stack
import kotlinx.coroutines.Dispatchers

private const val TAG = "ImageNoticeHelper"

class PopupImageNoticeManager: ImageNoticeDisplay {
    private val imageNoticeType = ImageNoticeType.POPUP
    /**
     * Views for the current popup that have not been shown yet. The top is the next page to show,
     * and dismissTopView pops one view per call.
     */
    private val viewStack = Stack<ImageNoticeView>()

    /**
     * Moves to the next page. With no views left, it ends the session and removes the overlay. If
     * the session's close callback is no longer in the registry, it only removes the overlay.
     * Otherwise it pops and shows the next view. Example with three pages: the first call shows
     * page 1, the next two callbacks show pages 2 and 3, and the fourth call ends the session.
     */
    private fun dismissTopView(activity: Activity, sessionIndex: Long, rootViewGroup: FrameLayout?) {
        if (viewStack.isEmpty()) {
            ImageNoticeRegistry.unregister(sessionIndex)
            removeLayout(activity, rootViewGroup)
            return
        }

        // 이미 해제된 세션이면 레이아웃만 제거함.
        if (ImageNoticeRegistry.getCloseCallbacks()[sessionIndex] == null) {
            removeLayout(activity, rootViewGroup)
            return
        }

        // Catching EmptyStackException from pop() ends the session in the same way as the empty
        // check above.
        try {
            viewStack.pop()?.show()
        } catch (e: EmptyStackException) {
            ImageNoticeRegistry.unregister(sessionIndex)
            removeLayout(activity, rootViewGroup)
        }
    }

    private fun removeLayout(activity: Activity, rootViewGroup: FrameLayout?) {
        if (activity.isFinishing) {
            return
        }

        // The overlay is removed only if it is attached to a parent. Exceptions from removeView
        // are swallowed, so closing never throws from here.
        val parentViewGroup = rootViewGroup?.parent as ViewGroup?
        if (rootViewGroup != null && parentViewGroup != null) {
            try {
                parentViewGroup.removeView(rootViewGroup)
            } catch (e: Exception) {
                // do nothing
            }
        }
    }

    private fun showRestImageNotices(activity: Activity, configuration: ImageNoticeConfiguration, sessionIndex: Long, buttonAreaHeightPx: Int, nextPopupTimeMs: Long?, pageList: List<ImageNoticeInfo.PageInfo>) {
        val rootViewGroup = FrameLayout(activity)
        // 역순으로 스택에 넣어 첫 페이지가 먼저 보이도록 함.
        for(i in pageList.indices.reversed()) {
            // Each view's callback logs the reported exception, which may be null, and then calls
            // dismissTopView. Any callback from a page therefore moves on to the next page or ends
            // the session.
            ImageNoticePopupView(
                activity,
                sessionIndex,
                pageList[i],
                buttonAreaHeightPx,
                nextPopupTimeMs,
            ) { e ->
                Logger.e(TAG, "exception occurred inside ImageNoticePopupView. : ${e?.code} ${e?.message}")
                dismissTopView(activity, sessionIndex, rootViewGroup)
            }.also {
                viewStack.push(it)
            }
        }

        // Setting the background colour and attaching the full-screen overlay are dispatched to
        // the main thread through CoroutineLauncher.
        CoroutineLauncher.launch("ImageNoticeHelper.showRestImageNotices", Dispatchers.Main) {
            rootViewGroup.setBackgroundColor(configuration.backgroundColor)
            activity.addContentView(rootViewGroup, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // Shows the first page. The stack is not empty here, because showImageNotice passes only a
        // non-empty filtered list.
        dismissTopView(activity, sessionIndex, rootViewGroup)
    }

    override fun showImageNotice(
        activity: Activity,
        configuration: ImageNoticeConfiguration?,
        imageNoticeInfo: ImageNoticeInfo,
        closeCallback: GamebaseCallback,
        eventCallback: GamebaseDataCallback<String>,
    ) {
        Logger.v(TAG, "showImageNotice() - popup")
        val pageList = imageNoticeInfo.pageList
        // A null or empty page list calls closeCallback with null at once, and no session id is
        // taken.
        if (pageList.isNullOrEmpty()) {
            Logger.v(TAG, "imageNoticeInfo.pageList.isNullOrEmpty()")
            closeCallback.onCallback(null)
            return
        }

        // The session id comes from the registry's shared counter. The counter is incremented and
        // the new value is registered with both callbacks before anything is shown.
        val sessionIndex = ImageNoticeRegistry.run {
            nextId.incrementAndGet().also {
                register(it, closeCallback, eventCallback)
            }
        }
        // The configuration returned by the registry replaces the nullable argument from here on.
        val newConfiguration = ImageNoticeRegistry.putConfiguration(sessionIndex, configuration)

        pageList.forEach {
            // The path becomes address plus path, URL-decoded. For example, address "base/" and
            // path "a%20b.png" give "base/a b.png". If decoding throws, the original path is kept
            // without the address.
            it.path = try {
                URLDecoder.decode(imageNoticeInfo.address + it.path, "utf-8")
            } catch (e: Exception) {
                it.path
            }
            // A click scheme that fails to decode is replaced by an empty string.
            it.clickScheme = try {
                URLDecoder.decode(it.clickScheme, "utf-8")
            } catch (e: Exception) {
                ""
            }
        }

        // Stored data is migrated before the next-time set is updated and read below.
        migrateToNewFormatIfOldKeyExist()

        // localNextTime data 의 id 집합 업데이트.
        updateLocalNextTimeData(imageNoticeType, pageList.map { it.imageNoticeId })

        // If no page passes the filter, the session is unregistered with a null exception and no
        // view or overlay is created.
        val pageListToShow = filterPageListToShow(imageNoticeType, pageList)
        if (pageListToShow.isEmpty()) {
            Logger.v(TAG, "pageListToShow.isEmpty()")
            ImageNoticeRegistry.unregister(sessionIndex, null)
            return
        }

        // footerHeight is given to every popup view as its button-area height in pixels.
        showRestImageNotices(activity, newConfiguration, sessionIndex, imageNoticeInfo.footerHeight, imageNoticeInfo.nextPopupTimeMillis, pageListToShow)
    }

    /**
     * Acts on the most recently issued session id from the shared counter. It hides that session's
     * current notice and then unregisters the session with the given exception.
     */
    override fun handleError(exception: GamebaseException?) {
        val sessionIndex = ImageNoticeRegistry.nextId.get()
        ImageNoticeRegistry.getCurrentImageNotice(sessionIndex)?.hide()
        ImageNoticeRegistry.unregister(sessionIndex, exception)
    }

}
