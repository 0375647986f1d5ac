package com.pridalio.android.gamebase.util

import android.os.Handler
import android.os.Looper
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.support.CoroutineLauncher
import kotlinx.coroutines.delay

private const val LOG_TAG = "GamebaseCoroutineUtil"

private const val UI_RETRY_DELAY_MS = 1000L

/**
 * Looper 의 Thread 가 RUNNABLE 상태인지 확인
 */
private fun Looper.isUiThreadRunnable(): Boolean = this.thread.state == Thread.State.RUNNABLE

/**
 * MainLooper 의 Thread 가 RUNNABLE 상태이면 UI Thread 에서 block 을 실행합니다.
 * 아니면 재시도하거나, 현재 Thread 에서 바로 실행합니다.
 *
 * @param retry : runnable 이 아닐 경우 1000ms 이후 재시도 여부
 * @param block : 실행할 클로저
 */
internal fun runOnUiThread(retry: Boolean = true, block: () -> Unit) {
    val mainLoop = Looper.getMainLooper()

    // Posts only when the main thread reports RUNNABLE. Any other state takes the fallback path.
    if (mainLoop.isUiThreadRunnable()) {
        Handler(mainLoop).post { block() }
    } else {
        Logger.d(LOG_TAG, "UI Thread is not available. : ${mainLoop.thread.state}")
        if (retry) {
            Logger.d(LOG_TAG, "Wait ${UI_RETRY_DELAY_MS}ms and try again.")

            CoroutineLauncher.launch {
                delay(UI_RETRY_DELAY_MS)
                // Retry passes false, so at most one delayed attempt is made.
                runOnUiThread(false, block)
            }
        } else {
            Logger.d(LOG_TAG, "Run 'block()' from current thread. : ${Thread.currentThread()}")
            // The block runs on the calling thread, which may not be main.
            block()
        }
    }
}
