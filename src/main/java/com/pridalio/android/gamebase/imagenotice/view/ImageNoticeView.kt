/*
 * Defines what an image notice view must offer: its notice type, show and hide, plus a default
 * helper that builds a watchdog coroutine for web view loading. The job sleeps longer than its own
 * timeout, so once started it reports error 6901 through the callback when the timeout expires. It
 * reports 6999 for any other exception. Cancelling the job before then ends it quietly with no
 * callback.
 */
package com.pridalio.android.gamebase.imagenotice.view

import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout

internal interface ImageNoticeView {
    val noticeType: ImageNoticeType
    fun show()
    fun hide()
    fun createWebViewTimeoutJob(
        timeoutMs: Long,
        domain: String,
        onException: (GamebaseException) -> Unit
    ): Job {
        // The job is lazy, so nothing runs until the caller starts it, and its scope on the
        // Default dispatcher is not tied to any lifecycle.
        return CoroutineScope(Dispatchers.Default).launch(
            start = CoroutineStart.LAZY
        ) {
            try {
                withTimeout(timeoutMs) {
                    if (isActive) {
                        // Sleeping twice the timeout makes withTimeout always fire first; with
                        // timeoutMs 3000 the delay asks for 6000 but is cut off at 3000.
                        delay(timeoutMs * 2)
                    }
                }
            } catch (e: TimeoutCancellationException) {
                // TimeoutCancellationException is a subclass of CancellationException, so this
                // catch must come before the plain cancellation catch or timeouts would be
                // swallowed.
                onException(
                    GamebaseError.newError(
                        domain,
                        6901,
                        e
                    )
                )
            } catch (e: CancellationException) {
                // Do nothing
            } catch (e: Exception) {
                onException(
                    GamebaseError.newError(
                        domain,
                        6999,
                        e
                    )
                )
            }
        }
    }
}
