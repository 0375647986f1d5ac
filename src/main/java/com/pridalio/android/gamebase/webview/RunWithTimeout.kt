package com.pridalio.android.gamebase.webview

import com.pridalio.android.gamebase.base.GamebaseError
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout

/**
 * WebView의 타임아웃을 실행하는 suspend 함수
 *
 * 내부적으로 GamebasePopupWebView.timeout 프로퍼티를 사용하여 타임아웃을 설정하고,
 * 타임아웃 발생 시 에러를 처리합니다.
 *
 */
internal suspend fun GamebasePopupWebView.runWithTimeout() {
    // A plain cancellation of the calling coroutine is not a TimeoutCancellationException, so it
    // propagates and handleError is skipped.
    try {
        // The inner delay outlasts the timeout, so the timeout error is raised once it elapses.
        withTimeout(timeout) {
            // If timeout is zero or negative, withTimeout times out at once and handleError runs
            // immediately.
            delay(timeout * 2)
        }
    } catch (e: TimeoutCancellationException) {
        handleError(GamebaseError.newError("com.pridalio.android.gamebase.webview.GamebasePopupWebView", 7002, e))
    }
}
